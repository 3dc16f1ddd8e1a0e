/*
 * Builds a ProdutoMarca from a JSON object, reading only the id and name keys and ignoring any
 * other member; missing keys leave the no-argument constructor's values.
 */
package br.com.syvinix.adapter.type;

import br.com.syvinix.model.ProdutoMarca;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

public class ProdutoMarcaJsonAdapter implements JsonDeserializer<ProdutoMarca> {

    @Override
    public ProdutoMarca deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        ProdutoMarca marca = new ProdutoMarca();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {

            switch (entry.getKey()) {
                case "id":
                    marca.setId(entry.getValue().getAsLong());
                    break;
                case "nome":
                    // As the last case, it falls out of the switch without a break.
                    marca.setNome(entry.getValue().getAsString());
            }
        }
        return marca;
    }
}
