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
    public RespostaData(String valor, Boolean media, Boolean temp) {
        this.valor = valor;
        this.media = media;
        this.temp = temp;
    }
}
