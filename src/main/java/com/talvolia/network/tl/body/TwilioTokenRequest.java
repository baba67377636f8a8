package com.talvolia.network.tl.body;

/**
 * Request body for a chat token. The account comes from the Authorization header, so the body is
 * empty.
 */
public class TwilioTokenRequest
{
}
