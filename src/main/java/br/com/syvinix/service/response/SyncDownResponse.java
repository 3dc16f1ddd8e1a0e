/*
 * Carries one download-sync reply as public fields: a time value plus lists of Dominio,
 * Formulario, Produto, Tarefa, ProdutoMarca, ProdutoTabela and ProdutoPreco objects, one list per
 * model type.
 */
package br.com.syvinix.service.response;

import br.com.syvinix.model.Dominio;
import br.com.syvinix.model.Formulario;
import br.com.syvinix.model.Produto;
import br.com.syvinix.model.ProdutoMarca;
import br.com.syvinix.model.ProdutoPreco;
import br.com.syvinix.model.ProdutoTabela;
import br.com.syvinix.model.Tarefa;

import java.util.ArrayList;

public class SyncDownResponse {

    public Long time;
    public ArrayList<Dominio> dominios;
    public ArrayList<Formulario> formularios;
    public ArrayList<Produto> produtos;
    public ArrayList<Tarefa> tarefas;
    public ArrayList<ProdutoMarca> marcas;
    public ArrayList<ProdutoTabela> tabelas;
    public ArrayList<ProdutoPreco> precos;
}
