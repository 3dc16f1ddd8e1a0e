/*
 * Builds a DominioItem from a JSON object by walking its members and passing the four recognised
 * keys to setters. Any other key is ignored, and an absent key leaves whatever value the
 * no-argument constructor set.
 */
package br.com.syvinix.adapter.type;

import br.com.syvinix.model.DominioItem;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

public class DominioItemJsonAdapter implements JsonDeserializer<DominioItem> {

    @Override
    public DominioItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        DominioItem item = new DominioItem();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {

            switch (entry.getKey()) {
                case "id":
                    item.setId(entry.getValue().getAsLong());
                    break;
                case "valor":
                    item.setValor(entry.getValue().getAsString());
                    break;
                case "itemVincId":
                    // The linked item arrives only as an id, so a DominioItem is built from that
                    // id alone, not from a nested object.
                    item.setItemVinc(new DominioItem(entry.getValue().getAsLong()));
                    break;
                case "sequencia":
                    // Read as a float, so a fractional value such as 2.5 keeps its fraction.
                    item.setSequencia(entry.getValue().getAsFloat());
                    break;
            }
        }
        return item;
    }
}
