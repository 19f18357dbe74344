// Stand-in for the Facebook SDK GraphResponse (the sign-in service is not reachable here): the app only receives it in the
// Graph callback and reads the JSON object passed beside it, so the type carries no members.
package com.facebook;

public class GraphResponse {
}
