/*
 * Builds a ProdutoPreco from a JSON object. The product and the price table are given only as ids,
 * and each becomes an object built from that id. The id and the "centavos" value are read as
 * longs, and keys outside the switch are ignored.
 */
package br.com.syvinix.adapter.type;

import br.com.syvinix.model.Produto;
import br.com.syvinix.model.ProdutoPreco;
import br.com.syvinix.model.ProdutoTabela;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

public class ProdutoPrecoJsonAdapter implements JsonDeserializer<ProdutoPreco> {

    @Override
    public ProdutoPreco deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        ProdutoPreco preco = new ProdutoPreco();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {

            switch (entry.getKey()) {
                case "id":
                    preco.setId(entry.getValue().getAsLong());
                    break;
                case "produtoId":
                    // The product comes as an id, so a Produto is built from that id alone.
                    preco.setProduto(new Produto(entry.getValue().getAsLong()));
                    break;
                case "tabelaId":
                    // Likewise, only the table's id is sent, so a ProdutoTabela is built from it.
                    preco.setTabela(new ProdutoTabela(entry.getValue().getAsLong()));
                    break;
                case "centavos":
                    // Stored as a long through getAsLong, not as a floating-point value.
                    preco.setCentavos(entry.getValue().getAsLong());
                    break;
            }
        }
        return preco;
    }
}
