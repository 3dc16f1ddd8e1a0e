/*
 * Builds a Dominio from a JSON object by matching each member's key against five names and
 * ignoring the rest. The id and the linked-domain id are read directly. The two enums and the item
 * list go back through the Gson context, so the same Gson instance's enum handling and any
 * DominioItem deserializer registered on it also handle these nested values.
 */
package br.com.syvinix.adapter.type;

import br.com.syvinix.model.Dominio;
import br.com.syvinix.model.DominioItem;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

public class DominioJsonAdapter implements JsonDeserializer<Dominio> {

    @Override
    public Dominio deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        Dominio dominio = new Dominio();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {

            switch (entry.getKey()) {
                case "id":
                    dominio.setId(entry.getValue().getAsLong());
                    break;
                case "tipo":
                    // Going through the context, not reading a string, lets the Gson instance's
                    // enum mapping choose the constant.
                    dominio.setTipo(context.<Dominio.Tipo>deserialize(entry.getValue(), Dominio.Tipo.class));
                    break;
                case "tipoValor":
                    dominio.setTipoValor(context.<Dominio.TipoValor>deserialize(entry.getValue(), Dominio.TipoValor.class));
                    break;
                case "dominioVincId":
                    // The linked domain comes only as an id, so a Dominio is built from that id
                    // alone.
                    dominio.setDominioVinc(new Dominio(entry.getValue().getAsLong()));
                    break;
                case "items":
                    // The anonymous TypeToken subclass keeps the generic element type at runtime,
                    // so the context builds DominioItem elements instead of generic maps.
                    dominio.setItems(context.<Collection<DominioItem>>deserialize(entry.getValue(), (new TypeToken<Collection<DominioItem>>() {}).getType()));
                    break;
            }
        }

        return dominio;
    }
}
