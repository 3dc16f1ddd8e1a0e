/*
 * Serializes a Track point into a flat JSON object with seven keys: time, position, altitude,
 * speed, bearing and accuracy. It has no deserializer, so this type only goes out as JSON.
 */
package br.com.syvinix.adapter.type;

import br.com.syvinix.model.Track;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class TrackJsonAdapter implements JsonSerializer<Track> {

    @Override
    public JsonElement serialize(Track src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        // Each getter's value is serialized by the context with its own type, so a null becomes a
        // JSON null element.
        jsonObject.add("time", context.serialize(src.getTime()));
        jsonObject.add("latitude", context.serialize(src.getLatitude()));
        jsonObject.add("longitude", context.serialize(src.getLongitude()));
        jsonObject.add("altitude", context.serialize(src.getAltitude()));
        jsonObject.add("speed", context.serialize(src.getSpeed()));
        jsonObject.add("bearing", context.serialize(src.getBearing()));
        jsonObject.add("accuracy", context.serialize(src.getAccuracy()));

        return jsonObject;
    }
}
