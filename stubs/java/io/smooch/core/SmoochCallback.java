// Stand-in for the Smooch chat SDK's SmoochCallback: the answer to an SDK call.
package io.smooch.core;

public interface SmoochCallback {

  void run(Response response);

  /** The outcome of a call: an HTTP-like status, an error message when it failed, and its data. */
  class Response {

    private final int status;
    private final String error;
    private final Object data;

    public Response(int status, String error, Object data) {
      this.status = status;
      this.error = error;
      this.data = data;
    }

    public int getStatus() {
      return status;
    }

    public String getError() {
      return error;
    }
  }
}
