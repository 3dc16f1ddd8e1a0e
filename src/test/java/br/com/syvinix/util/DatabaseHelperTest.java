/*
 * Checks DatabaseHelper's upgrade from older schemas. open writes "mt.db" by hand with raw SQL,
 * stamps it with an old version, closes it, and opens it through DatabaseHelper. It then asserts
 * version 24, which forces the upgrade to run. Each test reads the old rows back through the DAOs,
 * which only works if the upgraded tables match the models. New columns come back null, and rows
 * are created in tables added by later steps. tearDown closes the helper; the loop test also
 * deletes the file between versions.
 */
package br.com.syvinix.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.syvinix.model.Anexo;
import br.com.syvinix.model.Produto;
import br.com.syvinix.model.ProdutoMarca;
import br.com.syvinix.model.ProdutoPreco;
import br.com.syvinix.model.ProdutoTabela;
import br.com.syvinix.model.Resposta;
import br.com.syvinix.model.Tarefa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * DatabaseHelper.onUpgrade: an "mt.db" written at an older version, with only the tables
 * the later steps touch, is opened through DatabaseHelper; reading through the DAOs checks that
 * the tables match the models again.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * The Robolectric application, whose databases and files live in a directory that is fresh for
     * each test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private DatabaseHelper helper;

    @After
    public void tearDown() {
        // Null when a test failed before open reached DatabaseHelper.
        if (helper != null) helper.close();
    }

    @Test
    public void upgradeFrom17KeepsRowsAndAddsLaterColumnsAndTables() throws Exception {
        // A version 17 database holding only the tables and columns that the later steps alter,
        // with one task, one item, one answer and one old product row.
        open(17,
                "CREATE TABLE tarefa (id INTEGER PRIMARY KEY, dominio_id BIGINT, checkInRadius INTEGER,"
                        + " checkOutRadius INTEGER, dataExpiracao BIGINT, userId VARCHAR, sequencia BIGINT,"
                        + " situacao VARCHAR, checkIn BIGINT, checkOut BIGINT, metadata VARCHAR, alvo VARCHAR,"
                        + " endereco VARCHAR, bairro VARCHAR, cidadeEstado VARCHAR, checkInLatitude DOUBLE,"
                        + " checkInLongitude DOUBLE, checkInAccuracy FLOAT, checkOutLatitude DOUBLE,"
                        + " checkOutLongitude DOUBLE, checkOutAccuracy FLOAT, latitude DOUBLE, longitude DOUBLE,"
                        + " sinalizada SMALLINT, orientacoes VARCHAR, observacoes VARCHAR,"
                        + " observacoesLivre VARCHAR, extras VARCHAR, formulario_id BIGINT)",
                "CREATE TABLE formulario_item (id INTEGER PRIMARY KEY, grupo_id BIGINT, sequencia FLOAT,"
                        + " titulo VARCHAR, tipo VARCHAR, dominio_id BIGINT, obrigatorio SMALLINT,"
                        + " dinamico SMALLINT, readOnly SMALLINT, dependenciaId BIGINT)",
                "CREATE TABLE resposta (id VARCHAR PRIMARY KEY, tarefa_id BIGINT, item_id BIGINT,"
                        + " valor VARCHAR, indiceGrupo INTEGER, indiceItem INTEGER, media SMALLINT, temp SMALLINT)",
                "CREATE TABLE produto_familia (id INTEGER PRIMARY KEY, nome VARCHAR)",
                "CREATE TABLE produto (id INTEGER PRIMARY KEY, nome VARCHAR, familia_id BIGINT)",
                "INSERT INTO tarefa (id, userId, situacao, alvo, sequencia, sinalizada)"
                        + " VALUES (7, '1', 'INICIADA', 'Loja Centro', 1, 0)",
                "INSERT INTO formulario_item (id, titulo) VALUES (3, 'Preço')",
                "INSERT INTO resposta (id, tarefa_id, item_id, valor) VALUES ('r1', 7, 3, '12.5')",
                "INSERT INTO produto (id, nome, familia_id) VALUES (1, 'Antigo', 1)");

        Tarefa tarefa = helper.getTarefaDao().queryForId(7L);
        assertEquals("Loja Centro", tarefa.getAlvo());
        assertEquals(Tarefa.Situacao.INICIADA, tarefa.getSituacao());
        // A column added after 17; the old row reads it as null.
        assertNull(tarefa.getPesquisa());

        // The answer's item is refreshed with its columns of 18 and 19 and its attachments of 21.
        Resposta resposta = helper.getRespostaDao().queryForId("r1");
        assertEquals("12.5", resposta.getValor());
        assertEquals(Long.valueOf(7), resposta.getTarefa().getId());
        assertEquals("Preço", resposta.getItem().getTitulo());
        assertNull(resposta.getItem().getDescricao());
        assertTrue(resposta.getItem().getAnexos().isEmpty());
        // The answer's product column is also added after 17 and reads null for the old row.
        assertNull(resposta.getProduto());

        // Step 23: the products are dropped, the brand, price table and price tables exist.
        assertEquals(0, helper.getProdutoDao().countOf());
        // Creating a row in each product table shows that every table exists with the columns its
        // model writes.
        helper.getProdutoMarcaDao().create(new ProdutoMarca(2L));
        helper.getProdutoDao().create(new Produto(1L));
        helper.getProdutoTabelaDao().create(new ProdutoTabela(3L));
        helper.getProdutoPrecoDao().create(new ProdutoPreco(4L, new Produto(1L), new ProdutoTabela(3L), 1250L));
        ProdutoPreco preco = helper.getProdutoPrecoDao().queryForId(4L);
        // Price 4 reads back its 1250 cents and table id 3 through its foreign field.
        assertEquals(Long.valueOf(1250), preco.getCentavos());
        assertEquals(Long.valueOf(3), preco.getTabela().getId());
    }

    /** A database that never had produto_familia still gets the product tables of step 23. */
    @Test
    public void upgradeFrom22KeepsAttachmentsAndCreatesProductTables() throws Exception {
        // Version 22 has anexo without mimeType and produto without familia_id, and has no
        // produto_familia table at all.
        open(22,
                "CREATE TABLE anexo (id INTEGER PRIMARY KEY, item_id BIGINT, fetched SMALLINT, url VARCHAR)",
                "CREATE TABLE produto (id INTEGER PRIMARY KEY, nome VARCHAR)",
                "INSERT INTO anexo (id, item_id, fetched, url) VALUES (5, 3, 1, 'http://x')");

        Anexo anexo = helper.getAnexoDao().queryForId(5L);
        assertEquals(Long.valueOf(3), anexo.getItem().getId());
        assertTrue(anexo.getFetched());
        // mimeType is added by the upgrade, so the old attachment reads it as null.
        assertNull(anexo.getMimeType());
        // The price table exists and is empty.
        assertEquals(0, helper.getProdutoPrecoDao().countOf());
    }

    /**
     * Versions 1, 3 and 5 rebuild the task table into the layout that the later steps extend;
     * versions 10 and 11 go on with the steps of 12.
     */
    @Test
    public void upgradeFromVersionsBefore12KeepsTasks() throws Exception {
        // The oldest task layout, keyed by itemId.
        String v1 = "itemId BIGINT PRIMARY KEY, situacao VARCHAR, tempoDecorrido BIGINT, dataConclusao BIGINT,"
                + " userId VARCHAR, alvo VARCHAR, orientacoes VARCHAR, observacoes VARCHAR, dataInicio BIGINT,"
                + " dataFim BIGINT, endereco VARCHAR, bairro VARCHAR, cidadeEstado VARCHAR, latitude DOUBLE,"
                + " longitude DOUBLE, formulario_id BIGINT";
        String v5 = "itemId BIGINT PRIMARY KEY, situacao VARCHAR, sequencia BIGINT, userId VARCHAR, alvo VARCHAR,"
                + " orientacoes VARCHAR, observacoes VARCHAR, dataInicio BIGINT, dataFim BIGINT, checkIn BIGINT,"
                + " checkOut BIGINT, endereco VARCHAR, bairro VARCHAR, cidadeEstado VARCHAR, latitude DOUBLE,"
                + " longitude DOUBLE, formulario_id BIGINT";
        // The version 10 layout, keyed by id, which version 11 shares.
        String v10 = "id BIGINT PRIMARY KEY, userId VARCHAR, sequencia BIGINT, situacao VARCHAR, checkIn BIGINT,"
                + " checkOut BIGINT, metadata VARCHAR, alvo VARCHAR, endereco VARCHAR, bairro VARCHAR,"
                + " cidadeEstado VARCHAR, checkInLatitude DOUBLE, checkInLongitude DOUBLE, checkInAccuracy FLOAT,"
                + " checkOutLatitude DOUBLE, checkOutLongitude DOUBLE, checkOutAccuracy FLOAT, latitude DOUBLE,"
                + " longitude DOUBLE, sinalizada SMALLINT, orientacoes VARCHAR, observacoes VARCHAR, extras VARCHAR,"
                + " formulario_id BIGINT";
        // Each row holds the version, its task columns and the name of its key column for the
        // INSERT.
        Object[][] versions = {{1, v1, "itemId"}, {3, v1, "itemId"}, {5, v5, "itemId"}, {10, v10, "id"}, {11, v10, "id"}};
        for (Object[] v : versions) {
            // The previous helper is closed and the file deleted, so each version starts from an
            // empty database.
            if (helper != null) helper.close();
            context.deleteDatabase("mt.db");
            // resposta and formulario_item are given only an id; produto exists only for versions
            // above 9, and for the others the null is skipped by open.
            open((Integer) v[0], "CREATE TABLE tarefa (" + v[1] + ")",
                    "INSERT INTO tarefa (" + v[2] + ", situacao, alvo, latitude) VALUES (7, 'INICIADA', 'Loja Centro', -23.5)",
                    "CREATE TABLE resposta (id VARCHAR PRIMARY KEY)", "CREATE TABLE formulario_item (id BIGINT PRIMARY KEY)",
                    (Integer) v[0] > 9 ? "CREATE TABLE produto (id BIGINT PRIMARY KEY)" : null);
            // Row 7 is found by id even where it was inserted under itemId, so the rebuild carried
            // the key over.
            Tarefa tarefa = helper.getTarefaDao().queryForId(7L);
            // The message names the version being tested, so a failure shows which version broke.
            assertEquals("version " + v[0], "Loja Centro", tarefa.getAlvo());
            assertEquals(Tarefa.Situacao.INICIADA, tarefa.getSituacao());
            assertEquals(-23.5, tarefa.getLatitude(), 0);
            assertNull(tarefa.getPesquisa());
        }
    }

    /** Writes "mt.db" at the given version with plain SQL (nulls skipped), then opens it through DatabaseHelper. */
    private void open(int version, String... sql) {
        // Opened with plain SQLite rather than DatabaseHelper, so the schema is exactly the given
        // SQL.
        SQLiteDatabase old = context.openOrCreateDatabase("mt.db", Context.MODE_PRIVATE, null);
        for (String statement : sql) if (statement != null) old.execSQL(statement);
        // Stamps the stored version that SQLiteOpenHelper compares with its own, so opening runs
        // the upgrade from this version.
        old.setVersion(version);
        old.close();
        helper = new DatabaseHelper(context);
        // getWritableDatabase is what opens and upgrades; reading 24 shows the upgrade went all
        // the way.
        assertEquals(24, helper.getWritableDatabase().getVersion());
    }
}
