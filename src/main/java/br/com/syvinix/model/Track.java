package br.com.syvinix.model;

import android.location.Location;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

/**
 * One point of the device's track, persisted in the "track" table until a sync sends it.
 */
@DatabaseTable(tableName = "track")
public class Track {

    /**
     * A random UUID, so points made on the device never clash.
     */
    @DatabaseField(id = true)
    private String id;

    /**
     * The fix's time, in milliseconds since the epoch.
     */
    @DatabaseField
    private Long time;

    @DatabaseField
    private Double latitude;

    @DatabaseField
    private Double longitude;

    @DatabaseField
    private Double altitude;

    @DatabaseField
    private Float speed;

    @DatabaseField
    private Float bearing;

    @DatabaseField
    private Float accuracy;

    public Track() {

    }

    /**
     * Copies one location fix under a new id.
     */
    public Track(Location location) {
        this.id = UUID.randomUUID().toString();
        this.time = location.getTime();
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.altitude = location.getAltitude();
        this.speed = location.getSpeed();
        this.bearing = location.getBearing();
        this.accuracy = location.getAccuracy();
    }

    public String getId() {
        return id;
    }

    public Long getTime() {
        return time;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getAltitude() {
        return altitude;
    }

    public Float getSpeed() {
        return speed;
    }

    public Float getBearing() {
        return bearing;
    }

    public Float getAccuracy() {
        return accuracy;
    }

}
