/* Stand-in for the Facebook SDK's GraphResponse: handed to the callback beside the answer. */
package com.facebook;

public class GraphResponse {
}
