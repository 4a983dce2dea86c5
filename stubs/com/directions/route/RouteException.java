// Stand-in for the Google-Directions-Android library's RouteException: why a route request failed.
package com.directions.route;

public class RouteException extends Exception {
    public RouteException(String message) {
        super(message);
    }
}
