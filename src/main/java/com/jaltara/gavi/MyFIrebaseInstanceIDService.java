/*
 * Declares a public class with no fields or methods, holding no state.
 */
package com.jaltara.gavi;

public class MyFIrebaseInstanceIDService {
}
