package com.ixnevio.gamecenter.utl;

/**
 * Passed to networkError by the game; the dialog calls none of its members.
 */
public interface ErrorInterface {
}
