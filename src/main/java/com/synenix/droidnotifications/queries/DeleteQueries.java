/*
 * Holds only a log tag; the private constructor blocks instantiation.
 */
package com.synenix.droidnotifications.queries;

public class DeleteQueries
{
private static final String TAG = "DeleteQueries";

private DeleteQueries() {
}

}
