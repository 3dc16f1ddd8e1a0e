/*
 * Opens the app's SQLite database through ORMLite, builds its schema, moves older schemas forward,
 * and hands out one cached DAO per model class. A fresh install goes through onCreate, which makes
 * every table from the current models. An existing database whose stored version is below
 * DATABASE_VERSION goes through onUpgrade instead, which runs each migration step from the stored
 * version onward. The DAO getters fill their fields lazily, and close drops them so that the next
 * getter call asks ORMLite again.
 */
package br.com.syvinix.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.syvinix.R;
import br.com.syvinix.model.Anexo;
import br.com.syvinix.model.Dominio;
import br.com.syvinix.model.DominioItem;
import br.com.syvinix.model.Formulario;
import br.com.syvinix.model.FormularioGrupo;
import br.com.syvinix.model.FormularioItem;
import br.com.syvinix.model.Message;
import br.com.syvinix.model.Produto;
import br.com.syvinix.model.ProdutoMarca;
import br.com.syvinix.model.ProdutoPreco;
import br.com.syvinix.model.ProdutoTabela;
import br.com.syvinix.model.Resposta;
import br.com.syvinix.model.Tarefa;
import br.com.syvinix.model.Track;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * File name of the database in the app's private storage; changing it opens a new, empty
     * database instead of upgrading the old one.
     */
    private static final String DATABASE_NAME = "mt.db";
    /**
     * Schema version stored in the database file. Raising it makes the framework call onUpgrade
     * with the old number, so a bump to 25 needs a new case 24 at the end of the switch; the last
     * case now is 23, which brings a version-23 database to 24.
     */
    private static final int DATABASE_VERSION = 24;

    /**
     * Each DAO field stays null until its getter first runs and is set back to null by close. The
     * second type argument is the model's id type: String for Resposta, Track and Message, and
     * Long for the rest.
     */
    private Dao<Tarefa, Long> tarefaDao = null;
    private Dao<Formulario, Long> formularioDao = null;
    private Dao<FormularioGrupo, Long> formularioGrupoDao = null;
    private Dao<FormularioItem, Long> formularioItemDao = null;
    private Dao<Dominio, Long> dominioDao = null;
    private Dao<Resposta, String> respostaDao = null;
    private Dao<DominioItem, Long> dominioItemDao = null;
    private Dao<Produto, Long> produtoDao = null;
    private Dao<ProdutoMarca, Long> produtoMarcaDao = null;
    private Dao<ProdutoTabela, Long> produtoTabelaDao = null;
    private Dao<ProdutoPreco, Long> produtoPrecoDao = null;
    private Dao<Track, String> trackDao = null;
    private Dao<Message, String> messageDao = null;
    private Dao<Anexo, Long> anexoDao = null;

    /**
     * Passes the raw ormlite_config resource so that ORMLite takes the model table layouts from it
     * when building DAOs and tables.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION,
                R.raw.ormlite_config);
    }

    /**
     * Runs only when the database file does not exist yet, so it builds every table straight from
     * the current models and never runs the upgrade steps. A new table has to be created here and
     * also in a new upgrade case, or one of the two install paths will lack it.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

        try {

            Log.i(DatabaseHelper.class.getName(), "onCreate");

            TableUtils.createTable(connectionSource, Tarefa.class);
            TableUtils.createTable(connectionSource, Formulario.class);
            TableUtils.createTable(connectionSource, FormularioGrupo.class);
            TableUtils.createTable(connectionSource, FormularioItem.class);
            TableUtils.createTable(connectionSource, Dominio.class);
            TableUtils.createTable(connectionSource, DominioItem.class);
            TableUtils.createTable(connectionSource, Resposta.class);
            TableUtils.createTable(connectionSource, ProdutoMarca.class);
            TableUtils.createTable(connectionSource, Produto.class);
            TableUtils.createTable(connectionSource, ProdutoTabela.class);
            TableUtils.createTable(connectionSource, ProdutoPreco.class);
            TableUtils.createTable(connectionSource, Track.class);
            TableUtils.createTable(connectionSource, Message.class);
            TableUtils.createTable(connectionSource, Anexo.class);


        } catch (SQLException e) {

            // Any failed table is fatal: the error is logged and rethrown unchecked, which makes
            // the open fail. The framework runs onCreate inside a transaction, so tables created
            // before the failure are rolled back too.
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);

        }

    }


    /**
     * The cases have no break, so control enters at the stored version and falls through every
     * later case to the end; newVersion is not read. For example, oldVersion 20 adds
     * resposta.produto_id, creates anexo, rebuilds anexo and recreates the product tables, in that
     * order. Each step may assume that all earlier steps ran, and a new step must go at the end.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {

        switch (oldVersion) {

            // Rebuild pattern: rename the old table, create the layout of the next version (not
            // the current model, which already has the columns that later steps add), copy the
            // shared columns across, then drop the copy. Columns missing from the column list
            // start out empty or with their default.
            case 1:
                database.execSQL("ALTER TABLE tarefa RENAME TO tmp");
                database.execSQL("CREATE TABLE tarefa (itemId BIGINT, situacao VARCHAR, " +
                        "tempoDecorrido BIGINT, dataConclusao BIGINT, userId VARCHAR, " +
                        "alvo VARCHAR, orientacoes VARCHAR, observacoes VARCHAR, " +
                        "dataInicio BIGINT, dataFim BIGINT, endereco VARCHAR, bairro VARCHAR, " +
                        "cidadeEstado VARCHAR, latitude DOUBLE PRECISION, " +
                        "longitude DOUBLE PRECISION, formulario_id BIGINT, PRIMARY KEY (itemId))");
                // Every column of the new tarefa is in this list, so each row keeps all of them;
                // columns of tmp outside the list are dropped with it.
                database.execSQL("INSERT INTO tarefa(itemId,situacao,tempoDecorrido," +
                        "dataConclusao,userId,alvo,orientacoes,observacoes,dataInicio,dataFim," +
                        "endereco,bairro,cidadeEstado,latitude,longitude,formulario_id) " +
                        "SELECT itemId,situacao,tempoDecorrido,dataConclusao,userId,alvo," +
                        "orientacoes,observacoes,dataInicio,dataFim,endereco,bairro,cidadeEstado," +
                        "latitude,longitude,formulario_id FROM tmp");
                database.execSQL("DROP TABLE tmp");

            case 2:
                // ADD COLUMN leaves the new column NULL in every existing row, so answers stored
                // before this step have no media value.
                database.execSQL("ALTER TABLE resposta ADD COLUMN media INTEGER");

            case 3:
                database.execSQL("ALTER TABLE tarefa RENAME TO tmp");
                // The rebuilt tarefa no longer has tempoDecorrido and dataConclusao, and gains
                // sequencia, checkIn and checkOut.
                database.execSQL("CREATE TABLE tarefa (itemId BIGINT, situacao VARCHAR, " +
                        "sequencia BIGINT, userId VARCHAR, alvo VARCHAR, orientacoes VARCHAR, " +
                        "observacoes VARCHAR, dataInicio BIGINT, dataFim BIGINT, " +
                        "checkIn BIGINT, checkOut BIGINT, endereco VARCHAR, bairro VARCHAR, " +
                        "cidadeEstado VARCHAR, latitude DOUBLE PRECISION, " +
                        "longitude DOUBLE PRECISION, formulario_id BIGINT, PRIMARY KEY (itemId))");
                // sequencia, checkIn and checkOut are not in the list, so migrated tasks start
                // with them empty; the case 5 copy then reads them from tmp.
                database.execSQL("INSERT INTO tarefa(itemId,situacao," +
                        "userId,alvo,orientacoes,observacoes,dataInicio,dataFim," +
                        "endereco,bairro,cidadeEstado,latitude,longitude,formulario_id) " +
                        "SELECT itemId,situacao,userId,alvo,orientacoes,observacoes," +
                        "dataInicio,dataFim,endereco,bairro,cidadeEstado,latitude,longitude," +
                        "formulario_id FROM tmp");
                database.execSQL("DROP TABLE tmp");

            case 4:
                database.execSQL("ALTER TABLE formulario_item ADD COLUMN readOnly SMALLINT");

            case 5:
                database.execSQL("ALTER TABLE tarefa RENAME TO tmp");
                // This layout also adds metadata and the four check-in and check-out coordinate
                // columns, which the copy below leaves empty.
                database.execSQL("CREATE TABLE tarefa (id BIGINT, userId VARCHAR, " +
                        "sequencia BIGINT, situacao VARCHAR, checkIn BIGINT, checkOut BIGINT, " +
                        "metadata VARCHAR, alvo VARCHAR, endereco VARCHAR, bairro VARCHAR, " +
                        "cidadeEstado VARCHAR, checkInLatitude DOUBLE PRECISION, " +
                        "checkInLongitude DOUBLE PRECISION, checkOutLatitude DOUBLE PRECISION, " +
                        "checkOutLongitude DOUBLE PRECISION, latitude DOUBLE PRECISION, " +
                        "longitude DOUBLE PRECISION, orientacoes VARCHAR, observacoes VARCHAR, " +
                        "formulario_id BIGINT, PRIMARY KEY (id))");
                // The copy now carries sequencia, checkIn and checkOut instead of dataInicio and
                // dataFim, so those old values are not moved over; itemId becomes id.
                database.execSQL("INSERT INTO tarefa(id,situacao," +
                        "sequencia,userId,alvo,orientacoes,observacoes,checkIn,checkOut," +
                        "endereco,bairro,cidadeEstado,latitude,longitude,formulario_id) " +
                        "SELECT itemId,situacao,sequencia,userId,alvo,orientacoes," +
                        "observacoes,checkIn,checkOut,endereco,bairro,cidadeEstado,latitude," +
                        "longitude,formulario_id FROM tmp");
                database.execSQL("DROP TABLE tmp");

            case 6:
                database.execSQL("ALTER TABLE tarefa ADD COLUMN sinalizada SMALLINT");

            case 7:
                database.execSQL("ALTER TABLE tarefa ADD COLUMN checkInAccuracy FLOAT");
                database.execSQL("ALTER TABLE tarefa ADD COLUMN checkOutAccuracy FLOAT");

            case 8:
                database.execSQL("ALTER TABLE tarefa ADD COLUMN extras VARCHAR");

            case 9:
                // A createTable failure here is printed and swallowed, and the upgrade goes on to
                // the next case.
                try {
                    TableUtils.createTable(connectionSource, Produto.class);
                } catch (java.sql.SQLException e) {
                    e.printStackTrace();
                }

            // Versions 10 and 11 have no steps of their own; they go on with those of 12.
            case 10:
            case 11:
            case 12:
                database.execSQL("ALTER TABLE tarefa ADD COLUMN dominio_id BIGINT");
                database.execSQL("ALTER TABLE tarefa ADD COLUMN observacoesLivre VARCHAR");

            case 13:
                database.execSQL("ALTER TABLE tarefa ADD COLUMN checkInRadius INT");
                database.execSQL("ALTER TABLE tarefa ADD COLUMN checkOutRadius INT");

            case 14:
                try {
                    // Same swallow-and-continue handling as step 9, here for the Track table.
                    TableUtils.createTable(connectionSource, Track.class);
                } catch (java.sql.SQLException e) {
                    e.printStackTrace();
                }

            case 15:
                database.execSQL("ALTER TABLE tarefa ADD COLUMN dataExpiracao BIGINT");

            case 16:
                try {
                    // Same handling as step 9, for the Message table.
                    TableUtils.createTable(connectionSource, Message.class);
                } catch (java.sql.SQLException e) {
                    e.printStackTrace();
                }

            case 17:
                database.execSQL("ALTER TABLE tarefa ADD COLUMN pesquisa VARCHAR");

            case 18:
                database.execSQL("ALTER TABLE formulario_item ADD COLUMN descricao VARCHAR");

            case 19:
                database.execSQL("ALTER TABLE formulario_item ADD COLUMN color VARCHAR");

            case 20:
                database.execSQL("ALTER TABLE resposta ADD COLUMN produto_id BIGINT");

            case 21:
                try {
                    // Same handling as step 9. A database entering at 21 or earlier gets an empty
                    // anexo here, which step 22 then rebuilds with no rows to copy.
                    TableUtils.createTable(connectionSource, Anexo.class);
                } catch (java.sql.SQLException e) {
                    e.printStackTrace();
                }

            case 22:
                // Rebuilds anexo from the current Anexo model. Only id, item_id and fetched are
                // carried over, so any other column starts empty.
                database.execSQL("ALTER TABLE anexo RENAME TO tmp");

                try {
                    TableUtils.createTable(connectionSource, Anexo.class);
                } catch (java.sql.SQLException e) {
                    e.printStackTrace();
                }

                // The rebuilt table must still have id, item_id and fetched, because an execSQL
                // error here is not caught and ends the upgrade.
                database.execSQL("INSERT INTO anexo(id,item_id,fetched) " +
                        "SELECT id,item_id,fetched FROM tmp");
                database.execSQL("DROP TABLE tmp");

            // This drops and recreates the product tables without copying, so locally stored
            // products are lost and must be fetched again. A database that went through step 9
            // never had produto_familia. If a DROP fails, the catch skips the createTable calls
            // that follow it.
            case 23:
                try {
                    database.execSQL("DROP TABLE IF EXISTS produto_familia");
                    database.execSQL("DROP TABLE produto");
                    TableUtils.createTable(connectionSource, Produto.class);
                    TableUtils.createTable(connectionSource, ProdutoMarca.class);
                    TableUtils.createTable(connectionSource, ProdutoTabela.class);
                    TableUtils.createTable(connectionSource, ProdutoPreco.class);
                } catch (java.sql.SQLException | android.database.SQLException e) {
                    e.printStackTrace();
                }

        }

    }

    /**
     * Lazy cache: the first call asks ORMLite for the DAO and keeps it, and later calls return
     * that instance until close clears the field. An SQLException from getDao leaves the field
     * null, so the next call tries again. Every getter below follows the same pattern.
     */
    public Dao<Tarefa, Long> getTarefaDao() throws SQLException {
        if (tarefaDao == null)
            tarefaDao = getDao(Tarefa.class);
        return tarefaDao;
    }

    public Dao<Formulario, Long> getFormularioDao() throws SQLException {
        if (formularioDao == null)
            formularioDao = getDao(Formulario.class);
        return formularioDao;
    }

    public Dao<FormularioGrupo, Long> getFormularioGrupoDao() throws SQLException {
        if (formularioGrupoDao == null)
            formularioGrupoDao = getDao(FormularioGrupo.class);
        return formularioGrupoDao;
    }

    public Dao<FormularioItem, Long> getFormularioItemDao() throws SQLException {
        if (formularioItemDao == null)
            formularioItemDao = getDao(FormularioItem.class);
        return formularioItemDao;
    }

    public Dao<Dominio, Long> getDominioDao() throws SQLException {
        if (dominioDao == null)
            dominioDao = getDao(Dominio.class);
        return dominioDao;
    }

    public Dao<DominioItem, Long> getDominioItemDao() throws SQLException {
        if (dominioItemDao == null)
            dominioItemDao = getDao(DominioItem.class);
        return dominioItemDao;
    }

    public Dao<Resposta, String> getRespostaDao() throws SQLException {
        if (respostaDao == null)
            respostaDao = getDao(Resposta.class);
        return respostaDao;
    }

    public Dao<ProdutoMarca, Long> getProdutoMarcaDao() throws SQLException {
        if (produtoMarcaDao == null)
            produtoMarcaDao = getDao(ProdutoMarca.class);
        return produtoMarcaDao;
    }

    public Dao<ProdutoTabela, Long> getProdutoTabelaDao() throws SQLException {
        if (produtoTabelaDao == null)
            produtoTabelaDao = getDao(ProdutoTabela.class);
        return produtoTabelaDao;
    }

    public Dao<Produto, Long> getProdutoDao() throws SQLException {
        if (produtoDao == null)
            produtoDao = getDao(Produto.class);
        return produtoDao;
    }

    public Dao<ProdutoPreco, Long> getProdutoPrecoDao() throws SQLException {
        if (produtoPrecoDao == null)
            produtoPrecoDao = getDao(ProdutoPreco.class);
        return produtoPrecoDao;
    }

    public Dao<Track, String> getTrackDao() throws SQLException {
        if (trackDao == null)
            trackDao = getDao(Track.class);
        return trackDao;
    }

    public Dao<Message, String> getMessageDao() throws SQLException {
        if (messageDao == null)
            messageDao = getDao(Message.class);
        return messageDao;
    }

    public Dao<Anexo, Long> getAnexoDao() throws SQLException {
        if (anexoDao == null)
            anexoDao = getDao(Anexo.class);
        return anexoDao;
    }

    /**
     * Closes the connection source first, then drops every cached DAO, so a getter called after
     * close builds a new DAO rather than handing back one made for the closed connection.
     */
    @Override
    public void close() {
        super.close();
        tarefaDao = null;
        formularioDao = null;
        formularioGrupoDao = null;
        formularioItemDao = null;
        dominioDao = null;
        dominioItemDao = null;
        respostaDao = null;
        produtoDao = null;
        produtoMarcaDao = null;
        produtoTabelaDao = null;
        produtoPrecoDao = null;
        trackDao = null;
        messageDao = null;
        anexoDao = null;
    }

}
