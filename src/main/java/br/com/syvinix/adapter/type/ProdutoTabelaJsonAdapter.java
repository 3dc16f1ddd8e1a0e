/*
 * Builds a ProdutoTabela from a JSON object, reading the id and name directly. The tipo enum goes
 * through the Gson context, so the Gson instance's enum mapping picks the constant. Other keys are
 * ignored.
 */
package br.com.syvinix.adapter.type;

import br.com.syvinix.model.ProdutoTabela;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

public class ProdutoTabelaJsonAdapter implements JsonDeserializer<ProdutoTabela> {

    @Override
    public ProdutoTabela deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        ProdutoTabela tabela = new ProdutoTabela();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            switch (entry.getKey()) {
                case "id":
                    tabela.setId(entry.getValue().getAsLong());
                    break;
                case "nome":
                    tabela.setNome(entry.getValue().getAsString());
                    break;
                case "tipo":
                    // Delegating the enum to the context keeps its naming rules in one place, the
                    // Gson instance.
                    tabela.setTipo(context.<ProdutoTabela.Tipo>deserialize(entry.getValue(), ProdutoTabela.Tipo.class));
                    break;
            }
        }
        return tabela;
    }
}
