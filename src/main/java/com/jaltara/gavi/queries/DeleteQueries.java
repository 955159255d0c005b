/*
 * Holds no members; its private constructor prevents any instances.
 */
package com.jaltara.gavi.queries;

public class DeleteQueries {
    private DeleteQueries() {

    }

}
