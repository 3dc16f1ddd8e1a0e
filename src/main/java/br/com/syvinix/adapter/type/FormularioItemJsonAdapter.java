/*
 * Builds a FormularioItem from a JSON object, one member at a time, with a switch on the key;
 * unknown keys are skipped and missing keys leave the constructor defaults. Plain values are read
 * straight from the element. The two enums and the attachment list go through the Gson context, so
 * the conversions registered on the same Gson instance apply to them. The referenced domain is
 * reduced to an object built from its id.
 */
package br.com.syvinix.adapter.type;

import br.com.syvinix.model.Anexo;
import br.com.syvinix.model.Dominio;
import br.com.syvinix.model.FormularioItem;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class FormularioItemJsonAdapter implements JsonDeserializer<FormularioItem> {

    @Override
    public FormularioItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonObject = json.getAsJsonObject();
        FormularioItem item = new FormularioItem();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {

            switch (entry.getKey()) {
                case "id":
                    item.setId(entry.getValue().getAsLong());
                    break;
                case "titulo":
                    item.setTitulo(entry.getValue().getAsString());
                    break;
                case "descricao":
                    item.setDescricao(entry.getValue().getAsString());
                    break;
                case "tipo":
                    // The enum is resolved by the context, using that Gson instance's enum
                    // mapping.
                    item.setTipo(context.<FormularioItem.Tipo>deserialize(entry.getValue(), FormularioItem.Tipo.class));
                    break;
                case "dominioId":
                    // Only the domain's id is sent, so a Dominio is built from that id and not
                    // from a nested object.
                    item.setDominio(new Dominio(entry.getValue().getAsLong()));
                    break;
                case "sequencia":
                    item.setSequencia(entry.getValue().getAsFloat());
                    break;
                case "obrigatorio":
                    // The three boolean keys use getAsBoolean; a JSON string is parsed as
                    // Boolean.parseBoolean would, so "true" gives true and "yes" gives false.
                    item.setObrigatorio(entry.getValue().getAsBoolean());
                    break;
                case "dinamico":
                    item.setDinamico(entry.getValue().getAsBoolean());
                    break;
                case "dependenciaId":
                    // Unlike the domain, the dependency is kept as a bare long id rather than
                    // wrapped in an object.
                    item.setDependenciaId(entry.getValue().getAsLong());
                    break;
                case "readOnly":
                    item.setReadOnly(entry.getValue().getAsBoolean());
                    break;
                case "color":
                    // The JSON key is "color" but the value is built as the Cor enum through the
                    // context.
                    item.setColor(context.<FormularioItem.Cor>deserialize(entry.getValue(), FormularioItem.Cor.class));
                    break;
                case "anexos":
                    // The TypeToken names ArrayList<Anexo>, so the context builds an ArrayList
                    // whose elements are Anexo, and that list is what setAnexos receives as its
                    // Collection.
                    item.setAnexos(context.<Collection<Anexo>>deserialize(entry.getValue(), (new TypeToken<ArrayList<Anexo>>() {}).getType()));
                    break;
            }
        }

        return item;
    }
}
