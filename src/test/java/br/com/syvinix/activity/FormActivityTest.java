/*
 * Robolectric tests of the form screen, built on FormScreen's static helpers. setUp seeds the form
 * and tearDown closes it. Each test opens the screen, acts on cards, tabs, menu items and dialogs,
 * calls settle after clicks so posted work runs, and reads stored answers back with resposta.
 * Locations come from Seed.locate. Camera, signature and scanner results are fed back with
 * receiveResult against the request the activity itself started. The qualifiers give a Portuguese
 * (Brazil) screen 2000 dp tall.
 */
package br.com.syvinix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AdapterView;

import br.com.syvinix.R;
import br.com.syvinix.Seed;
import br.com.syvinix.model.Dominio;
import br.com.syvinix.model.Formulario;
import br.com.syvinix.model.FormularioGrupo;
import br.com.syvinix.model.FormularioItem;
import br.com.syvinix.model.Resposta;
import br.com.syvinix.model.Tarefa;
import br.com.syvinix.util.Constants;
import br.com.syvinix.util.DatabaseHelper;

import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.integration.android.IntentIntegrator;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static br.com.syvinix.activity.FormScreen.LAT;
import static br.com.syvinix.activity.FormScreen.LNG;
import static br.com.syvinix.activity.FormScreen.TAREFA;
import static br.com.syvinix.activity.FormScreen.card;
import static br.com.syvinix.activity.FormScreen.dialog;
import static br.com.syvinix.activity.FormScreen.edit;
import static br.com.syvinix.activity.FormScreen.find;
import static br.com.syvinix.activity.FormScreen.menuShows;
import static br.com.syvinix.activity.FormScreen.open;
import static br.com.syvinix.activity.FormScreen.resposta;
import static br.com.syvinix.activity.FormScreen.settle;
import static br.com.syvinix.activity.FormScreen.tab;
import static br.com.syvinix.activity.FormScreen.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The form screen as the task screen opens it: answers, dependent items, dynamic
 * groups, finishing with its checks, and photo, signature and barcode answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR-w360dp-h2000dp")
public class FormActivityTest {

    /**
     * Runs before each test; tests that need further rows save them before open so the screen
     * loads them.
     */
    @Before
    public void setUp() throws Exception {
        FormScreen.seedForm();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed or not.
        FormScreen.close();
    }

    @Test
    public void answersAreStoredAndADependentItemFollowsItsAnswer() throws Exception {
        FormActivity activity = open();
        assertEquals("Pesquisa de loja", activity.getTitle().toString());
        edit("Responsável").setText("Ana");
        // Typing alone stores the answer; no save step comes first.
        assertEquals("Ana", resposta(11, 0, 0, 0).getValor());

        // The dependent item has no card until its switch says yes.
        assertNull(card("Vitrine"));
        card("Tem vitrine?").findViewById(R.id.fi_switch_sim).performClick();
        // Lets the posted rebuild run; without it the next card lookup would see the old cards.
        settle();
        edit("Vitrine").setText("Grande");
        card("Tem vitrine?").findViewById(R.id.fi_switch_no).performClick();
        settle();
        assertNull(card("Vitrine"));
        // Hidden, the answer stays, marked temporary, and comes back with its item.
        assertTrue(resposta(13, 0, 0, 0).isTemp());
        card("Tem vitrine?").findViewById(R.id.fi_switch_sim).performClick();
        settle();
        assertEquals("Grande", edit("Vitrine").getText().toString());
        // Shown again, the answer loses its temporary mark.
        assertFalse(resposta(13, 0, 0, 0).isTemp());
    }

    @Test
    public void aDynamicGroupIsAddedAndDeletedFromTheMenu() throws Exception {
        FormActivity activity = open();
        // A new group can be added, but deletion is offered only once a dynamic group exists.
        assertTrue(menuShows(activity, R.id.ac_form_novo_grupo));
        assertFalse(menuShows(activity, R.id.ac_form_excluir_grupo));

        shadowOf(activity).clickMenuItem(R.id.ac_form_novo_grupo);
        settle();
        // The first choice in the dialog adds Concorrente, which takes its place between Loja and
        // Produtos.
        shadowOf((AlertDialog) dialog(activity, "NewGroupDialog")).clickOnItem(0);
        settle();
        assertEquals(Arrays.asList("Loja", "Concorrente", "Produtos", "Pedido"), tabs());
        assertTrue(menuShows(activity, R.id.ac_form_excluir_grupo));
        edit("Marca concorrente").setText("Rival");
        assertEquals("Rival", resposta(21, 1, 0, 0).getValor());

        shadowOf(activity).clickMenuItem(R.id.ac_form_excluir_grupo);
        settle();
        ((AlertDialog) dialog(activity, "ConfirmDeleteGrupo")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Arrays.asList("Loja", "Produtos", "Pedido"), tabs());
        // Deleting the group also removes the answers typed in it.
        assertNull(resposta(21, 1, 0, 0));
        assertNull(card("Marca concorrente"));
    }

    @Test
    public void finishNeedsTheRequiredAnswersAndTheCheckOutRadius() throws Exception {
        FormActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.ac_form_finalizar);
        // The toast comes on the click itself; settle then lets the tab of the group with a
        // missing required answer turn red.
        assertEquals(activity.getString(R.string.toast_form_invalido), ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(activity.getResources().getColor(R.color.red), tab("Loja").getCurrentTextColor());

        edit("Responsável").setText("Ana");
        // A fix 0.01 degrees of latitude away is about 1.1 km off, well past the 100 m limit, so
        // the task stays started and no screen opens.
        Seed.locate(LAT + 0.01, LNG, 5f);
        shadowOf(activity).clickMenuItem(R.id.ac_form_finalizar);
        assertEquals("É necessário estar a 100 metros do local!", ShadowToast.getTextOfLatestToast());
        assertEquals(Tarefa.Situacao.INICIADA, Seed.load(TAREFA).getSituacao());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // 0.0005 degrees is about 55 m, inside the 100 m limit; this fix and its 8 m accuracy
        // become the check-out values.
        Location fix = Seed.locate(LAT + 0.0005, LNG, 8f);
        // Taken before the click, so the stored check-out time must be at or after it.
        long before = System.currentTimeMillis();
        shadowOf(activity).clickMenuItem(R.id.ac_form_finalizar);
        Tarefa saved = Seed.load(TAREFA);
        assertEquals(Tarefa.Situacao.CONCLUIDA, saved.getSituacao());
        assertTrue(saved.getCheckOut() >= before);
        assertEquals(new LatLng(fix.getLatitude(), fix.getLongitude()), saved.getCheckOutPosition());
        assertEquals(8f, saved.getCheckOutAccuracy(), 0f);
        // The finish starts exactly one sync; the null on the next line proves no second one.
        assertEquals("ACTION_SYNC", shadowOf(activity).getNextStartedService().getAction());
        assertNull(shadowOf(activity).getNextStartedService());
        // Finishing goes back to the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosAreScaledJoinedAndDeleted() throws Exception {
        FormActivity activity = open();
        String primeira = photo(activity);
        File images = new File(activity.getFilesDir(), "images");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(images, primeira).getPath(), bounds);
        // 2000 x 1000 taken, at most half a megapixel kept (the item's default size).
        assertEquals(1000, bounds.outWidth);
        assertEquals(500, bounds.outHeight);
        // The camera's temporary file is removed once the picture has been kept.
        assertFalse(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "FOTO_TMP").exists());

        String segunda = photo(activity);
        // Each new photo's file name is appended after a ';', so the older names stay first.
        assertEquals(2, segunda.split(";").length);
        assertTrue(segunda.startsWith(primeira + ";"));
        String nova = segunda.split(";")[1];

        AdapterView<?> grid = (AdapterView<?>) find(card("Fotos"), AdapterView.class, null);
        // Tapping the first thumbnail opens the image action dialog; its negative button asks to
        // delete, and a second dialog confirms.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        settle();
        ((AlertDialog) dialog(activity, "IMAGE_ACTION_FRAGMENT")).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(new File(images, primeira).exists());
        assertTrue(new File(images, nova).exists());
        // Only the remaining file's name is left in the answer.
        assertEquals(nova, resposta(14, 0, 0, 0).getValor());
    }

    @Test
    public void signatureAndBarcodeAnswersComeFromTheirApps() throws Exception {
        FormActivity activity = open();
        // The signature screen is started for a result; the output name it was given comes back as
        // the answer.
        card("Assinatura").findViewById(R.id.fi_button_action).performClick();
        ShadowActivity.IntentForResult assinar = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SignatureActivity.class.getName(), assinar.intent.getComponent().getClassName());
        assertEquals(Constants.REQUEST_ASSINATURA_CAPTURE, assinar.requestCode);
        String output = assinar.intent.getStringExtra("output");
        shadowOf(activity).receiveResult(assinar.intent, Activity.RESULT_OK, new Intent().putExtra("output", output));
        assertEquals(output, resposta(15, 0, 0, 0).getValor());

        // A scanner app that takes zxing's intent.
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        // Registers an activity for the scan action so the intent resolves and the screen starts
        // it for a result.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(scanner);
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(scanner, filter);
        card("Código de barras").findViewById(R.id.fi_button_action).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        // The request code that IntentIntegrator uses.
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "7891000100103").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        settle();
        assertEquals("7891000100103", resposta(16, 0, 0, 0).getValor());
        assertEquals("7891000100103", edit("Código de barras").getText().toString());
    }

    /**
     * Takes a photo for the "Fotos" item: a 2000 x 1000 JPEG written where the camera request says.
     * Returns the item's answer once the picture is saved.
     */
    private static String photo(FormActivity activity) throws Exception {
        // Snapshot of the answer beforehand; the loop below waits until it changes.
        String antes = activity.getResposta(14L, 0, 0, 0L);
        card("Fotos").findViewById(R.id.fi_button_action).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(Constants.REQUEST_IMAGE_CAPTURE, camera.requestCode);
        Uri uri = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            ImageIO.write(new BufferedImage(2000, 1000, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Saving the picture finishes asynchronously, so the loop polls up to 250 times at 20 ms
        // (about 5 s), idling the main looper each time so the result can land; String.valueOf
        // makes a null answer comparable.
        for (int i = 0; i < 250 && String.valueOf(antes).equals(String.valueOf(activity.getResposta(14L, 0, 0, 0L))); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
        String resposta = resposta(14, 0, 0, 0).getValor();
        // The text after the last ';' is the newest file, which must exist under files/images.
        assertTrue(new File(new File(activity.getFilesDir(), "images"), resposta.substring(resposta.lastIndexOf(';') + 1)).exists());
        return resposta;
    }

    @Test
    public void deletingTheOnlyGroupKeepsTheScreenAndOtherTasksAnswers() throws Exception {
        // Every group repeats; task 2 has the same form and answered its first "Concorrente".
        Formulario form = new Formulario(7L);
        // Seed.save uses createOrUpdate, so these rows with ids 1, 3 and 4 replace the seeded
        // groups of those ids.
        Seed.save(new FormularioGrupo(1L, 1f, "Loja", form, true, FormularioGrupo.Tipo.FORMULARIO));
        Seed.save(new FormularioGrupo(3L, 3f, "Produtos", form, true, FormularioGrupo.Tipo.FORMULARIO_POR_PRODUTO));
        Seed.save(new FormularioGrupo(4L, 4f, "Pedido", form, true, FormularioGrupo.Tipo.PEDIDO));
        Tarefa outra = Seed.tarefa(2, Tarefa.Situacao.CONCLUIDA, "Mercado", LAT, LNG);
        outra.setFormulario(form);
        // Seed.save returns the row, so the other task is stored before the answer that points to
        // it.
        Seed.save(new Resposta(Seed.save(outra), new FormularioItem(21L), null, "Outra", 1, 0, false, false));

        FormActivity activity = open();
        // The screen opens with no tabs, since no group has been added.
        assertTrue(tabs().isEmpty());
        shadowOf(activity).clickMenuItem(R.id.ac_form_novo_grupo);
        settle();
        // This time the second choice in the dialog adds Concorrente.
        shadowOf((AlertDialog) dialog(activity, "NewGroupDialog")).clickOnItem(1);
        settle();
        edit("Marca concorrente").setText("Rival");
        shadowOf(activity).clickMenuItem(R.id.ac_form_excluir_grupo);
        settle();
        ((AlertDialog) dialog(activity, "ConfirmDeleteGrupo")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Deleting the last group keeps the screen open with no tabs and hides the delete item
        // again.
        assertTrue(tabs().isEmpty());
        assertFalse(menuShows(activity, R.id.ac_form_excluir_grupo));
        assertNull(resposta(21, 1, 0, 0));
        DatabaseHelper helper = OpenHelperManager.getHelper(activity, DatabaseHelper.class);
        // Task 2's answer to the same item is still stored, so the deletion touched only this
        // task's rows.
        assertEquals("Outra", helper.getRespostaDao().queryForId(Resposta.makeId(2L, 21L, 1, 0, 0L)).getValor());
        // Pairs with the getHelper call above.
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void aPendingPhotoLeavesTheSavedStateSendable() throws Exception {
        FormActivity activity = open();
        // Leaves a camera request pending when the state is saved.
        card("Fotos").findViewById(R.id.fi_button_action).performClick();
        Bundle state = new Bundle();
        // Called directly so the bundle can be inspected.
        activity.onSaveInstanceState(state);
        // The system refuses a saved state that claims file descriptors.
        assertFalse(state.hasFileDescriptors());
    }

    @Test
    public void emptyAnswersShowNoPhotoAndNoProductToEdit() throws Exception {
        // An answer holding an empty string for the photo item.
        Seed.save(new Resposta(Seed.load(TAREFA), new FormularioItem(14L), null, "", 0, 0, true, false));
        // A product item placed in the Pedido group, which has no answer of its own.
        FormularioItem brinde = new FormularioItem(42L, 42f);
        brinde.setGrupo(new FormularioGrupo(4L, 4f));
        brinde.setDominio(new Dominio(1L));
        brinde.setTipo(FormularioItem.Tipo.PRODUTO);
        brinde.setTitulo("Brinde");
        Seed.save(brinde);

        FormActivity activity = open();
        // The empty answer gives no thumbnails rather than one for an empty name.
        assertEquals(0, ((AdapterView<?>) find(card("Fotos"), AdapterView.class, null)).getCount());
        tab("Pedido").performClick();
        settle();
        card("Brinde").findViewById(R.id.fi_button_action).performClick();
        settle();
        // With no product to edit, pressing the item's button opens no edit dialog.
        assertNull(activity.getFragmentManager().findFragmentByTag("ProdutoEditDialog"));
    }
}
