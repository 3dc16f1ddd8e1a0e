/*
 * Converts Tarefa objects to and from JSON, with the two directions covering different sets of
 * keys. serialize writes the id, situation, both observation fields and the check-in and check-out
 * data, with coordinates flattened into separate latitude, longitude and accuracy keys.
 * deserialize reads a wider set of keys: task details, address, target coordinates, radii and
 * extra strings. Linked form and domain ids become objects built from those ids, and the answers
 * list goes back through the Gson context. Keys not handled on either side are ignored.
 */
package br.com.syvinix.adapter.type;

import br.com.syvinix.model.Dominio;
import br.com.syvinix.model.Formulario;
import br.com.syvinix.model.Resposta;
import br.com.syvinix.model.Tarefa;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

public class TarefaJsonAdapter implements JsonSerializer<Tarefa>, JsonDeserializer<Tarefa> {

    @Override
    public JsonElement serialize(Tarefa src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        // Each value goes through the context, so a null becomes a JSON null element and enums
        // follow the Gson instance's enum mapping.
        jsonObject.add("id", context.serialize(src.getId()));
        jsonObject.add("situacao", context.serialize(src.getSituacao()));
        jsonObject.add("observacoes", context.serialize(src.getObservacoes()));
        jsonObject.add("observacoesLivre", context.serialize(src.getObservacoesLivre()));
        // The check-in value is serialized by the context with its own type, not converted here.
        jsonObject.add("checkIn", context.serialize(src.getCheckIn()));
        // Latitude, longitude and accuracy are written only when a check-in position exists;
        // without one, all three keys are omitted, even if an accuracy value is set.
        if(src.getCheckInPosition() != null) {
            // Coordinates are read from the position object's public latitude and longitude fields
            // and written as two separate keys.
            jsonObject.add("checkInLatitude", context.serialize(src.getCheckInPosition().latitude));
            jsonObject.add("checkInLongitude", context.serialize(src.getCheckInPosition().longitude));
            jsonObject.add("checkInAccuracy", context.serialize(src.getCheckInAccuracy()));
        }
        jsonObject.add("checkOut", context.serialize(src.getCheckOut()));
        // The check-out block follows the same rule: no position means no latitude, longitude or
        // accuracy keys.
        if(src.getCheckOutPosition() != null) {
            jsonObject.add("checkOutLatitude", context.serialize(src.getCheckOutPosition().latitude));
            jsonObject.add("checkOutLongitude", context.serialize(src.getCheckOutPosition().longitude));
            jsonObject.add("checkOutAccuracy", context.serialize(src.getCheckOutAccuracy()));
        }
        return jsonObject;
    }

    @Override
    public Tarefa deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Each member is handled in the JSON object's own order; keys not in the switch, including
        // the check-in and check-out keys that serialize writes, are skipped.
        JsonObject jsonObject = json.getAsJsonObject();
        Tarefa tarefa = new Tarefa();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            switch (entry.getKey()) {
                case "id":
                    tarefa.setId(entry.getValue().getAsLong());
                    break;
                case "situacao":
                    // The situation enum is resolved by the context, not by reading a string here.
                    tarefa.setSituacao(context.<Tarefa.Situacao>deserialize(entry.getValue(), Tarefa.Situacao.class));
                    break;
                case "sequencia":
                    tarefa.setSequencia(entry.getValue().getAsLong());
                    break;
                case "dataExpiracao":
                    // The expiry is stored as a raw long number, not converted to a Date.
                    tarefa.setDataExpiracao(entry.getValue().getAsLong());
                    break;
                case "userId":
                    // These text keys use getAsString, which also accepts a JSON number and
                    // returns its text, but a nested object or array makes it throw.
                    tarefa.setUserId(entry.getValue().getAsString());
                    break;
                case "alvo":
                    tarefa.setAlvo(entry.getValue().getAsString());
                    break;
                case "pesquisa":
                    tarefa.setPesquisa(entry.getValue().getAsString());
                    break;
                case "orientacoes":
                    tarefa.setOrientacoes(entry.getValue().getAsString());
                    break;
                case "observacoes":
                    tarefa.setObservacoes(entry.getValue().getAsString());
                    break;
                case "endereco":
                    tarefa.setEndereco(entry.getValue().getAsString());
                    break;
                case "bairro":
                    tarefa.setBairro(entry.getValue().getAsString());
                    break;
                case "cidadeEstado":
                    tarefa.setCidadeEstado(entry.getValue().getAsString());
                    break;
                case "latitude":
                    // The target coordinates are read as doubles and stored as two separate
                    // fields, not as a position object.
                    tarefa.setLatitude(entry.getValue().getAsDouble());
                    break;
                case "longitude":
                    tarefa.setLongitude(entry.getValue().getAsDouble());
                    break;
                case "formularioId":
                    // The form and domain arrive as ids only, so each becomes an object built from
                    // its id.
                    tarefa.setFormulario(new Formulario(entry.getValue().getAsLong()));
                    break;
                case "dominioId":
                    tarefa.setDominio(new Dominio(entry.getValue().getAsLong()));
                    break;
                case "checkInRadius":
                    // The radii are read with getAsInt, so the values must fit in an int.
                    tarefa.setCheckInRadius(entry.getValue().getAsInt());
                    break;
                case "checkOutRadius":
                    tarefa.setCheckOutRadius(entry.getValue().getAsInt());
                    break;
                case "extras":
                    // extras and metadata are kept as strings; a JSON object in these keys would
                    // not convert through getAsString.
                    tarefa.setExtras(entry.getValue().getAsString());
                    break;
                case "metadata":
                    tarefa.setMetadata(entry.getValue().getAsString());
                    break;
                case "respostas":
                    // The TypeToken keeps the element type, so each answer is built by whichever
                    // Resposta deserializer the Gson instance has, not left as a generic map.
                    tarefa.setRespostas(context.<Collection<Resposta>>deserialize(entry.getValue(), (new TypeToken<Collection<Resposta>>() {}).getType()));
                    break;
            }
        }
        return tarefa;
    }
}
