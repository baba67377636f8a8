// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

/** Result(currentPage, pageCount, totalResults, data); pages count from 1. */
public interface PaginatedQueryHandler<T> {
    void Result(int currentPage, int pageCount, int totalResults, T data);

    void OnFail(int code, String message);
}
