/*
 * Wraps a status code and a typed payload in an inner object held under the field named response,
 * the same nesting LoginTask reads by hand from the login reply. Accessors go through that inner
 * object, and the no-argument constructor gives status 0 and null data.
 */
package br.com.syvinix.service.response;

public class MothershipResponse<T> {

    private ResponseObject response = new ResponseObject();

    public MothershipResponse(int status, T data) {
        response.status = status;
        response.data = data;
    }

    public MothershipResponse(int status) {
        this(status, null);
    }

    public MothershipResponse() {
        this(0);
    }

    public Integer getStatus() {
        return response.status;
    }

    public void setStatus(Integer status) {
        response.status = status;
    }

    public T getData() {
        return response.data;
    }

    public void setData(T data) {
        response.data = data;
    }

    private class ResponseObject {
        public Integer status;
        public T data;
    }

}
