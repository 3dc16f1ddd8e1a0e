/*
 * Plain data holder; TreeMap and TreeSet keep its keys and ids sorted.
 */
package br.com.syvinix.service.request;

import java.util.TreeMap;
import java.util.TreeSet;

public class SyncFastRequest {
    public TreeMap<String, TreeSet<Long>> situacaoMap;
    public TreeMap<Long, Long> checkInMap;
    public Long time;
}
