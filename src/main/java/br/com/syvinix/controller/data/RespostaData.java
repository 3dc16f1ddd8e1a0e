package br.com.syvinix.controller.data;

/**
 * Encapsula o valor da resposta de um item.
 */
public class RespostaData {
    public String valor;
    public Boolean media;
    public Boolean temp;

    /**
     * Arguments map in order to valor, media and temp.
     */
    public RespostaData(String v, Boolean m, Boolean t) {
        this.valor = v;
        this.media = m;
        this.temp = t;
    }
}
