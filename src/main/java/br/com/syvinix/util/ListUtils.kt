package br.com.syvinix.util

/**
 * Uma classe de utilidade para auxiliar o tratamento de Listas.
 */
object ListUtils {

    /**
     * Cria um agrupamento dos valores de uma lista em lotes de dois.
     * @param list Lista a ser agrupada em lotes.
     * @return Lista de lotes.
     */
    fun <T>batch(list: List<T>): List<List<T>> {
        // An odd-sized list ends with a one-element batch. An empty list gives an empty result.
        return list.asSequence().chunked(2).toList()
    }

}
