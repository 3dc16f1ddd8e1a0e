package br.com.syvinix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A message pushed to one user, persisted in the "message" table; MessagesActivity lists a user's
 * messages by "userId", newest "timestamp" first.
 */
@DatabaseTable(tableName = "message")
public class Message {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String userId;

    /**
     * Milliseconds since the epoch.
     */
    @DatabaseField
    private Long timestamp;

    @DatabaseField
    private String message;

    public Message() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
