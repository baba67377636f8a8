package app.service;

/**
 * A runtime service held by ServiceFactory and handed out by getService(n).
 */
public interface AppService {
}
