/*
 * Stand-in for the Facebook SDK's graph response (the sign-in service is not rebuilt here): the app
 * reads nothing from it.
 */
package com.facebook;

public class GraphResponse {
}
