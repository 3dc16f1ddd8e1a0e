package br.com.syvinix.service.request;

/**
 * Body of every call to the mothership: the operation asked for and its data, serialized as
 * {"operationType": ..., "data": ...}.
 */
public class MothershipRequest<T> {

    /**
     * Operations the mothership serves; Gson writes the constant's name.
     */
    public enum OperationType {
        mLogIn,
        mSyncUp,
        mSyncDown
    }

    private OperationType operationType;
    private T data;

    public MothershipRequest() {

    }

    public MothershipRequest(OperationType operationType, T data) {
        this.operationType = operationType;
        this.data = data;
    }

    public void setOperationType(OperationType operationType) {
        this.operationType = operationType;
    }

    public void setData(T data) {
        this.data = data;
    }
}
