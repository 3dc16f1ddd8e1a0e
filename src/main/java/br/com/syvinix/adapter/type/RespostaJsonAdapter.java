/*
 * Converts a Resposta to and from a JSON object that uses the same five keys in both directions.
 * On the way out, the form item and the product are reduced to their ids. On the way in, they are
 * rebuilt as objects created from those ids, so a round trip keeps only the ids of the linked
 * objects and not their other state.
 */
package br.com.syvinix.adapter.type;

import br.com.syvinix.model.FormularioItem;
import br.com.syvinix.model.Produto;
import br.com.syvinix.model.Resposta;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

public class RespostaJsonAdapter implements JsonSerializer<Resposta>, JsonDeserializer<Resposta> {

    @Override
    public JsonElement serialize(Resposta src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        // getItem() must be non-null here, since its id is read with no check; a Resposta without
        // an item makes serialize throw.
        jsonObject.add("itemId", context.serialize(src.getItem().getId()));
        jsonObject.add("indiceGrupo", context.serialize(src.getIndiceGrupo()));
        jsonObject.add("indiceItem", context.serialize(src.getIndiceItem()));
        // The product is optional: when absent, "produtoId" is left out of the object altogether,
        // and deserialize then never calls setProduto.
        if(src.getProduto() != null) {
            jsonObject.add("produtoId", context.serialize(src.getProduto().getId()));
        }
        // A null valor goes through context.serialize and becomes a JSON null element.
        jsonObject.add("valor", context.serialize(src.getValor()));
        return jsonObject;
    }

    @Override
    public Resposta deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonObject = json.getAsJsonObject();
        Resposta resposta = new Resposta();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            switch (entry.getKey()) {
                case "itemId":
                    // The item is rebuilt from its id alone, so a FormularioItem created from that
                    // id is attached.
                    resposta.setItem(new FormularioItem(entry.getValue().getAsLong()));
                    break;
                case "indiceGrupo":
                    // The two index keys are read with getAsInt, so the values must fit in an int.
                    resposta.setIndiceGrupo(entry.getValue().getAsInt());
                    break;
                case "indiceItem":
                    resposta.setIndiceItem(entry.getValue().getAsInt());
                    break;
                case "produtoId":
                    resposta.setProduto(new Produto(entry.getValue().getAsLong()));
                    break;
                case "valor":
                    resposta.setValor(entry.getValue().getAsString());
                    break;
            }
        }
        return resposta;
    }
}
