/*
 * Holds the server base address and the signup and login endpoints built from it.
 */
package com.kb.reddyannaipl

object Config {
    var BASE_URL = "https://bookapp.example/"

    var REGISTER_URL = BASE_URL + "/application_api/signup.php"
    var LOGIN_URL = BASE_URL + "/application_api/login.php"
}
