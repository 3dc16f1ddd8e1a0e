package br.com.syvinix.service.request;

import br.com.syvinix.model.Resposta;
import br.com.syvinix.model.Tarefa;
import br.com.syvinix.model.Track;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * What a sync sends up; a part with nothing to send stays null and is left out of the body.
 */
public class SyncUpRequest {
    /**
     * The push token, only when it differs from the one the server was last given.
     */
    public String token;
    public ArrayList<Tarefa> tarefas;
    /**
     * Maps a task id to all its current answers, which replace the ones the server holds.
     */
    public TreeMap<Long, List<Resposta>> respostas;
    public List<Track> tracks;
}
