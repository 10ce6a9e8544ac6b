package com.dalsavia.games.client.model;

/**
 * The server's answer to a multi write (for each key written, a map with its "result"); the
 * callers read none of it.
 */
public class MultiStoreResultModel {
}
