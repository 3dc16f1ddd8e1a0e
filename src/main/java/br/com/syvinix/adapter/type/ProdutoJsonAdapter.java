/*
 * Builds a Produto from a JSON object by switching on each member's key, copying id, name,
 * description and code into setters. The brand is given only as an id and becomes a ProdutoMarca
 * built from it. Keys not in the switch are ignored, and absent ones leave the constructor
 * defaults.
 */
package br.com.syvinix.adapter.type;

import br.com.syvinix.model.Produto;
import br.com.syvinix.model.ProdutoMarca;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

public class ProdutoJsonAdapter implements JsonDeserializer<Produto> {

    @Override
    public Produto deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        Produto produto = new Produto();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {

            switch (entry.getKey()) {
                case "id":
                    produto.setId(entry.getValue().getAsLong());
                    break;
                case "nome":
                    produto.setNome(entry.getValue().getAsString());
                    break;
                case "descricao":
                    produto.setDescricao(entry.getValue().getAsString());
                    break;
                case "codigo":
                    // getAsString also accepts a JSON number and returns its text, so a code of
                    // 123 is stored as "123".
                    produto.setCodigo(entry.getValue().getAsString());
                    break;
                case "marcaId":
                    // The brand is built from its id alone, not from a nested brand object.
                    produto.setMarca(new ProdutoMarca(entry.getValue().getAsLong()));
                    break;
            }
        }
        return produto;
    }
}
