/*
 * Shows one Tarefa record from the local database, picked by the id in the launching intent. The
 * screen lists its address lines, its JSON extras, its status, its dates and a map of its
 * position, and lets the user start it, report a problem or navigate to it. onCreate loads the
 * record and fills the fixed fields. Each onResume reloads it through refreshTarefa and sets up
 * the map, which arrives asynchronously. Starting goes through ConfirmStartDialogFragment into
 * onConfirmStartClick, which checks the task, records a check-in, saves, notifies
 * MothershipService and opens FormActivity. finalizarComMotivo records a non-completion and
 * returns to the screen underneath.
 */
package br.com.syvinix.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.syvinix.SyviNixApp;
import br.com.syvinix.R;
import br.com.syvinix.dialog.fragment.ConfirmStartDialogFragment;
import br.com.syvinix.dialog.fragment.TarefaDialogFragment;
import br.com.syvinix.model.Dominio;
import br.com.syvinix.model.Tarefa;
import br.com.syvinix.service.MothershipService;
import br.com.syvinix.types.OrmLiteBaseAppCompatActivity;
import br.com.syvinix.util.AppUtils;
import br.com.syvinix.util.Constants;
import br.com.syvinix.util.DatabaseHelper;
import br.com.syvinix.view.CustomMapFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Implements the confirm-start listener so that the dialog shown for a PROGRAMADA task calls back
 * into onConfirmStartClick.
 */
public class TarefaActivity extends OrmLiteBaseAppCompatActivity<DatabaseHelper> implements ConfirmStartDialogFragment.ConfirmStartDialogListener {

    /**
     * Intent extra keys read in onCreate; startTarefa forwards the same values to FormActivity
     * under identical literal keys.
     */
    public static final String TAREFA_ID = "TAREFA_ID";
    public static final String MAP_BACK = "MAP_BACK";

    /**
     * Static so a caller can arm the transition before this activity exists; it is applied in
     * onCreate and on every onResume until onStop clears the flag.
     */
    private static boolean customAnimation = false;
    private static int mEnterAnim;
    private static int mExitAnim;

    /**
     * Stays null when the intent carries no extras; when the bundle exists but lacks the key,
     * Bundle.getLong yields 0.
     */
    private Long tarefaId;
    /**
     * Decides where finalizarComMotivo returns (LocationActivity when true, MainActivity
     * otherwise) and is also forwarded to FormActivity.
     */
    private Boolean mapBack = false;

    private Tarefa tarefa;
    private Dominio dominio;

    /**
     * Copied from the task in onCreate only so startTarefa can pass it as the PESQUISA extra.
     */
    private String pesquisa;
    private ScrollView scrollView;
    private TextView situacaoTextView;
    private TextView orientacaoTextView;
    private TextView idTextView;
    private TextView motivoTextView;
    private TextView dataTextView;
    private TextView checkInTextView;
    private TextView checkOutTextView;
    private LinearLayout obsLinearLayout;
    private LinearLayout dataLinearLayout;
    private LinearLayout orientacaoLinearLayout;
    private LinearLayout checkInLinearLayout;
    private LinearLayout checkOutLinearLayout;
    private SharedPreferences preferences;

    /**
     * Pixels per dp, computed in setUpMap; used as the circle stroke width and, times 10, as the
     * camera padding, and zero until the map is ready.
     */
    private float pixelsPerDp;
    /**
     * The task's own position, set in setUpMap and null when either coordinate is missing; before
     * the map is ready it is also null, which makes onConfirmStartClick skip the geofence check.
     */
    private LatLng location;
    /**
     * Null until the getMapAsync callback fires, so onResume and onPause guard every use.
     */
    private GoogleMap mMap;

    Context context;

    /**
     * Arms the transition for the next appearance of this screen; the values persist in static
     * fields shared by all instances.
     */
    public static void setPendingTransition(int enterAnim, int exitAnim) {
        mEnterAnim = enterAnim;
        mExitAnim = exitAnim;
        customAnimation = true;
    }

    /**
     * Returns the domain loaded alongside the task, or null when the task has no domain.
     */
    public Dominio getDominio() {
        return dominio;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // Replaces the default entry animation with the one armed through setPendingTransition.
        if (customAnimation) {
            overridePendingTransition(mEnterAnim, mExitAnim);
        }

        setContentView(R.layout.activity_tarefa);

        // Read later by checkForWrongOrder for the PREF_FORCE_SCHEDULE flag.
        preferences = getSharedPreferences("PREF_NAME", Context.MODE_PRIVATE);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tarefaId = bundle.getLong(TAREFA_ID);
            mapBack = bundle.getBoolean(MAP_BACK, false);
        }

        try {
            // The domain row is re-queried by the id held in the task's reference so getDominio
            // exposes the row as stored; a SQLException is only logged.
            tarefa = getHelper().getTarefaDao().queryForId(tarefaId);

            if (tarefa != null && tarefa.getDominio() != null) {
                dominio = getHelper().getDominioDao().queryForId(tarefa.getDominio().getId());
            } else {
                dominio = null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Title and pesquisa are set only when a task was found; without one there is nothing to
        // show, and the screen closes.
        if (tarefa != null) {
            setTitle(tarefa.getPesquisa());
            pesquisa = tarefa.getPesquisa();
        } else {
            finish();
            return;
        }

        scrollView = (ScrollView) findViewById(R.id.ac_tarefa_scrollview);
        situacaoTextView = (TextView) findViewById(R.id.ac_tarefa_situacao);
        orientacaoTextView = (TextView) findViewById(R.id.ac_tarefa_orientacao);
        idTextView = (TextView) findViewById(R.id.ac_tarefa_id);
        motivoTextView = (TextView) findViewById(R.id.ac_tarefa_motivo);
        dataTextView = (TextView) findViewById(R.id.ac_tarefa_data);
        checkInTextView = (TextView) findViewById(R.id.ac_tarefa_checkin);
        checkOutTextView = (TextView) findViewById(R.id.ac_tarefa_checkout);
        obsLinearLayout = (LinearLayout) findViewById(R.id.ac_tarefa_obs);
        dataLinearLayout = (LinearLayout) findViewById(R.id.ac_tarefa_data_layout);
        orientacaoLinearLayout = (LinearLayout) findViewById(R.id.ac_tarefa_orientacao_layout);
        checkInLinearLayout = (LinearLayout) findViewById(R.id.ac_tarefa_checkin_layout);
        checkOutLinearLayout = (LinearLayout) findViewById(R.id.ac_tarefa_checkout_layout);
        // Each address line is filled and hidden when its value is null or empty, so blank parts
        // leave no gap.
        TextView nomeTextView = (TextView) findViewById(R.id.ac_tarefa_nome);
        nomeTextView.setText(tarefa.getAlvo());
        int visibility = tarefa.getAlvo() == null || tarefa.getAlvo().isEmpty() ? View.GONE : View.VISIBLE;
        nomeTextView.setVisibility(visibility);

        TextView enderecoTextView = (TextView) findViewById(R.id.ac_tarefa_endereco);
        enderecoTextView.setText(tarefa.getEndereco());
        visibility = tarefa.getEndereco() == null || tarefa.getEndereco().isEmpty() ? View.GONE : View.VISIBLE;
        enderecoTextView.setVisibility(visibility);

        TextView bairroTextView = (TextView) findViewById(R.id.ac_tarefa_bairro);
        bairroTextView.setText(tarefa.getBairro());
        visibility = tarefa.getBairro() == null || tarefa.getBairro().isEmpty() ? View.GONE : View.VISIBLE;
        bairroTextView.setVisibility(visibility);

        TextView cidadeEstadoTextView = (TextView) findViewById(R.id.ac_tarefa_cidade_estado);
        cidadeEstadoTextView.setText(tarefa.getCidadeEstado());
        visibility = tarefa.getCidadeEstado() == null || tarefa.getCidadeEstado().isEmpty() ? View.GONE : View.VISIBLE;
        cidadeEstadoTextView.setVisibility(visibility);

        // The heading disappears only when all three address lines are hidden; with just bairro
        // present, for example, it stays visible.
        TextView enderecoTitleTextView = (TextView) findViewById(R.id.ac_tarefa_endereco_title);
        if (enderecoTextView.getVisibility() == View.GONE &&
                bairroTextView.getVisibility() == View.GONE &&
                cidadeEstadoTextView.getVisibility() == View.GONE) {
            enderecoTitleTextView.setVisibility(View.GONE);
        } else {
            enderecoTitleTextView.setVisibility(View.VISIBLE);
        }

        // Each top-level key of the extras JSON becomes one title/value row, in the object's
        // iteration order, a nested object or array as its JSON text and a null as blank. An array
        // or primitive adds no rows, and malformed text is caught and logged.
        try {
            if (tarefa.getExtras() != null) {
                JsonParser parser = new JsonParser();
                JsonElement jsonElement = parser.parse(tarefa.getExtras());

                if (jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    if (jsonObject.entrySet() != null && jsonObject.entrySet().size() > 0) {
                        LinearLayout fields = (LinearLayout) findViewById(R.id.ac_tarefa_fields);
                        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                            // Inflated with attachToRoot false so the container's layout params
                            // apply, and then added explicitly.
                            LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.extra_item, fields, false);
                            TextView title = (TextView) layout.findViewById(R.id.extra_item_title);
                            TextView text = (TextView) layout.findViewById(R.id.extra_item_text);
                            title.setText(entry.getKey());
                            JsonElement value = entry.getValue();
                            text.setText(value.isJsonPrimitive() ? value.getAsString() : value.isJsonNull() ? "" : value.toString());
                            fields.addView(layout);
                        }
                    }
                }
            }
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
        }

        // The up arrow is routed to onBackPressed in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 9001 is handled, by asking the application to re-check whether
        // location is enabled; other results are ignored.
        if (requestCode == Constants.REQUEST_LOCATION_CHECK_SETTINGS) {
            ((SyviNixApp) getApplication()).checkLocationEnabled();
        }
    }

    /**
     * Reloads the task on every resume so that changes saved elsewhere, such as a check-in or
     * sync, show up, then refreshes the fields that can change.
     */
    private void refreshTarefa() {

        try {
            tarefa = getHelper().getTarefaDao().queryForId(tarefaId);

            if (tarefa.getDominio() != null) {
                dominio = getHelper().getDominioDao().queryForId(tarefa.getDominio().getId());
            } else {
                dominio = null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The situacao enum carries both the label string resource and the colour resource.
        situacaoTextView.setText(tarefa.getSituacao().stringID);
        situacaoTextView.setTextColor(getResources().getColor(tarefa.getSituacao().color));

        if (tarefa.getOrientacoes() != null && !tarefa.getOrientacoes().isEmpty()) {
            orientacaoTextView.setText(tarefa.getOrientacoes());
            orientacaoLinearLayout.setVisibility(View.VISIBLE);
        } else {
            orientacaoLinearLayout.setVisibility(View.GONE);
        }

        idTextView.setText(tarefa.getId().toString());

        // The reason row appears only for NAO_CONCLUIDA; finalizarComMotivo stores the chosen
        // reason in observacoes.
        if (tarefa.getSituacao() == Tarefa.Situacao.NAO_CONCLUIDA) {
            motivoTextView.setText(tarefa.getObservacoes());
            obsLinearLayout.setVisibility(View.VISIBLE);
        } else {
            obsLinearLayout.setVisibility(View.GONE);
        }

        // sequencia holds epoch milliseconds, and Long.MAX_VALUE marks a task with no schedule
        // (checkForWrongOrder exempts such tasks too); the date uses SimpleDateFormat's default
        // locale pattern.
        if (tarefa.getSequencia() != null && tarefa.getSequencia() != Long.MAX_VALUE) {
            Date date = new Date(tarefa.getSequencia());
            DateFormat formatter = new SimpleDateFormat();
            dataTextView.setText(formatter.format(date));
            dataLinearLayout.setVisibility(View.VISIBLE);
        } else {
            dataLinearLayout.setVisibility(View.GONE);
        }

        // DateFormat.format(Object) accepts a Number as epoch milliseconds, so the stored
        // timestamp is formatted directly.
        if (tarefa.getCheckIn() != null) {
            DateFormat formatter = new SimpleDateFormat();
            checkInTextView.setText(formatter.format(tarefa.getCheckIn()));
            checkInLinearLayout.setVisibility(View.VISIBLE);
        } else {
            checkInLinearLayout.setVisibility(View.GONE);
        }

        if (tarefa.getCheckOut() != null) {
            DateFormat formatter = new SimpleDateFormat();
            checkOutTextView.setText(formatter.format(tarefa.getCheckOut()));
            checkOutLinearLayout.setVisibility(View.VISIBLE);
        } else {
            checkOutLinearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Problem, start and navigate are hidden for finished states and shown for INICIADA and
        // PROGRAMADA.
        switch (tarefa.getSituacao()) {
            case CONCLUIDA:
            case NAO_CONCLUIDA:
            case CANCELADA:
            case EXPIRADA:
                menu.findItem(R.id.ac_tarefa_problema).setVisible(false);
                menu.findItem(R.id.ac_tarefa_start).setVisible(false);
                menu.findItem(R.id.ac_tarefa_navegar).setVisible(false);

                break;
            case INICIADA:
            case PROGRAMADA:
                menu.findItem(R.id.ac_tarefa_problema).setVisible(true);
                menu.findItem(R.id.ac_tarefa_start).setVisible(true);
                menu.findItem(R.id.ac_tarefa_navegar).setVisible(true);
                break;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Only inflates the menu; item visibility is decided in onPrepareOptionsMenu.
        getMenuInflater().inflate(R.menu.menu_tarefa, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {

        // Forces onPrepareOptionsMenu to run again so the menu matches the status after returning
        // from another screen.
        invalidateOptionsMenu();

        if (customAnimation) {
            overridePendingTransition(mEnterAnim, mExitAnim);
        }

        // The map is requested before refreshTarefa reloads the task; the map callbacks read the
        // tarefa field later, so they see the reloaded record.
        setUpMapIfNeeded();

        refreshTarefa();

        // On the first resume mMap is still null because the map arrives asynchronously; setUpMap
        // enables the layer itself in that case, given the same permission asked for here.
        if (mMap != null && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            mMap.setMyLocationEnabled(true);
        }

        super.onResume();
    }

    @Override
    protected void onPause() {

        // Turns the my-location layer off while the screen is not visible, mirroring onResume.
        if (mMap != null) {
            mMap.setMyLocationEnabled(false);
        }

        super.onPause();
    }

    @Override
    protected void onStop() {

        // Disarms the shared transition so a later launch that did not call setPendingTransition
        // uses the default animation.
        customAnimation = false;

        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.ac_tarefa_navegar:
                // Hands the destination coordinates to whichever app handles ACTION_VIEW for this
                // maps URL.
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri
                        .parse("http://maps.google.com/maps?daddr="
                                + tarefa.getLatitude() + ","
                                + tarefa.getLongitude())));
                return true;
            case R.id.ac_tarefa_problema:

                // The problem dialog is offered only when the application already has a last known
                // location; otherwise a toast explains that location is required.
                Location location = SyviNixApp.getInstance().getLastLocation();
                if (location == null) {
                    AppUtils.makeToast(this, getString(R.string.notification_location_required), Toast.LENGTH_SHORT);
                } else {
                    new TarefaDialogFragment().show(getFragmentManager(), "TarefaDialog");
                }

                return true;
            case R.id.ac_tarefa_start:

                // An INICIADA task goes straight back into the form, while a PROGRAMADA task first
                // needs confirmation, which continues in onConfirmStartClick.
                switch (tarefa.getSituacao()) {
                    case INICIADA: {
                        startTarefa();
                        break;
                    }
                    case PROGRAMADA: {
                        new ConfirmStartDialogFragment().show(getFragmentManager(), "NEW_TASK_DIALOG");
                        break;
                    }
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Arms FormActivity's slide-in transition before launching it with the task id, pesquisa,
     * mapBack, the task position (a Parcelable LatLng) and the check-out radius.
     */
    private void startTarefa() {
        FormActivity.setPendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        Intent intent = new Intent(TarefaActivity.this, FormActivity.class);
        intent.putExtra("TAREFA_ID", tarefaId);
        intent.putExtra("PESQUISA", pesquisa);
        intent.putExtra("MAP_BACK", mapBack);
        intent.putExtra("LOCATION", location);
        intent.putExtra("CHECK_OUT_RADIUS", tarefa.getCheckOutRadius());
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Arms the reverse slide on both possible parent screens, since either one may be
        // underneath this activity.
        MainActivity.setPendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        LocationActivity.setPendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    /**
     * The first call registers the touch listener and the async map request; later calls only
     * reassign the location source.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {

            CustomMapFragment mapFragment = ((CustomMapFragment) getFragmentManager().findFragmentById(R.id.ac_tarefa_map));
            mapFragment.setListener(new CustomMapFragment.OnTouchListener() {
                @Override
                public void onTouch() {
                    // Stops the enclosing ScrollView from taking over drags, so gestures on the
                    // map pan the map instead of scrolling the page.
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
            });

            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    setUpMap();
                    mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {

                            // Waits for the map to load because newLatLngBounds needs a laid-out
                            // map. With a radius, it fits the bounds around the circle with 10 dp
                            // of padding (30 px at density 3); otherwise it centres on the task at
                            // DEFAULT_POINT_ZOOM.
                            if (location != null) {

                                if (tarefa.getCheckInRadius() != null) {
                                    mMap.animateCamera(
                                            CameraUpdateFactory.newLatLngBounds(
                                                    AppUtils.createLatLngBounds(location, tarefa.getCheckInRadius().intValue()),
                                                    Float.valueOf(pixelsPerDp * 10).intValue()));
                                } else {
                                    mMap.animateCamera(
                                            CameraUpdateFactory.newLatLngZoom(
                                                    new LatLng(location.latitude, location.longitude),
                                                    Constants.DEFAULT_POINT_ZOOM));
                                }
                            }
                        }
                    });
                }
            });
        } else {
            mMap.setLocationSource(SyviNixApp.getInstance());
        }
    }

    /**
     * Records the reason in observacoes (shown by refreshTarefa), the free text in
     * observacoesLivre, NAO_CONCLUIDA status and the current time as check-out.
     */
    public void finalizarComMotivo(String motivo, String obs) {
        tarefa.setObservacoes(motivo);
        tarefa.setObservacoesLivre(obs);

        tarefa.setSituacao(Tarefa.Situacao.NAO_CONCLUIDA);
        checkOut(this, getHelper(), tarefa, mapBack);
    }

    /**
     * Records the current time and the last recent fix as the task's check-out, saves it, starts a
     * sync and returns to the map or the main screen; FormActivity's finish shares it.
     */
    static void checkOut(Activity activity, DatabaseHelper helper, Tarefa tarefa, boolean mapBack) {
        Long timeStamp = new Date().getTime();
        tarefa.setCheckOut(timeStamp);

        Location location = null;

        try {
            // Any exception here is treated as having no fix, so the check-out is still saved,
            // with null position and accuracy.
            location = SyviNixApp.getInstance().getLastLocation(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (location == null) {
            tarefa.setCheckOutPosition(null, null);
            tarefa.setCheckOutAccuracy(null);
        } else {
            tarefa.setCheckOutPosition(location.getLatitude(), location.getLongitude());
            tarefa.setCheckOutAccuracy(location.getAccuracy());
        }

        try {
            helper.getTarefaDao().update(tarefa);

            // Sync and navigation happen only after the update succeeds; on SQLException the user
            // stays on this screen.
            Intent serviceIntent = new Intent("ACTION_SYNC", null, activity, MothershipService.class);
            activity.startService(serviceIntent);

            Intent intent = null;

            // CLEAR_TOP finishes every activity above the target, including this one; MainActivity
            // also gets SINGLE_TOP so an existing instance receives the intent instead of being
            // recreated.
            if (mapBack) {
                intent = new Intent(activity, LocationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LocationActivity.setPendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            } else {
                intent = new Intent(activity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                MainActivity.setPendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }

            activity.startActivity(intent);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once per map, from onMapReady.
     */
    private void setUpMap() {

        // One dp converted to pixels; for example, 2.0 on a density-2 screen.
        pixelsPerDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        if (tarefa.getLatitude() != null && tarefa.getLongitude() != null) {
            location = tarefa.getPosition();
        } else {
            location = null;
        }

        // With a check-in radius the map is locked (no gestures, zoom controls or my-location
        // button) so it stays framed on the fence; otherwise it is fully interactive.
        if (tarefa.getCheckInRadius() != null) {
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.getUiSettings().setAllGesturesEnabled(false);
            mMap.getUiSettings().setZoomControlsEnabled(false);
        } else {
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            mMap.getUiSettings().setAllGesturesEnabled(true);
            mMap.getUiSettings().setZoomControlsEnabled(true);
        }

        // The location source is assigned before the permission check, so it is set even when the
        // method returns early below.
        mMap.setLocationSource(SyviNixApp.getInstance());

        // Without either location permission, no layer, marker, circle or initial camera move is
        // added, but the location field is already set, so onMapLoaded can still animate to it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mMap.setMyLocationEnabled(true);

        if (location != null) {

            MarkerOptions markerOptions = new MarkerOptions().position(location);

            // Marker hue follows the status; CANCELADA and EXPIRADA keep the default marker.
            switch (tarefa.getSituacao()) {
                case CONCLUIDA:
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                    break;
                case NAO_CONCLUIDA:
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE));
                    break;
                case INICIADA:
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
                    break;
                case PROGRAMADA:
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
                    break;
            }

            mMap.addMarker(markerOptions);

            // The circle's radius in metres equals the check-in radius and its outline is 1 dp
            // wide, matching the fence checked in onConfirmStartClick.
            if (tarefa.getCheckInRadius() != null) {
                mMap.addCircle(new CircleOptions()
                        .center(location)
                        .radius(tarefa.getCheckInRadius().intValue())
                        .strokeColor(0xff84b2d8)
                        .fillColor(0x3384b2d8)
                        .strokeWidth(pixelsPerDp));
            }

            // An immediate jump; onMapLoaded later animates to the final framing.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, Constants.DEFAULT_MAP_ZOOM));

        } else {

            // With no task position, the map centres on the device's last known location when
            // there is one.
            Location lastLocation = SyviNixApp.getInstance().getLastLocation();
            if (lastLocation != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), Constants.DEFAULT_MAP_ZOOM));
            }
        }
    }

    @Override
    public void onConfirmStartClick() {

        if (checkExpiration()) {
            AppUtils.makeToast(this, "Tarefa expirada!", Toast.LENGTH_SHORT);
            onBackPressed();
            return;
        }

        if (checkForWrongOrder()) {
            AppUtils.makeToast(this, "Não é possível iniciar esta Tarefa antes de concluir as anteriores!", Toast.LENGTH_SHORT);
            return;
        }

        if (location != null) {
            if (tarefa.getCheckInRadius() != null) {
                if (!AppUtils.isGeoFenceOk(location, tarefa.getCheckInRadius())) {
                    // The message quotes the radius, e.g. "É necessário estar a 100 metros do
                    // local!" for a radius of 100.
                    AppUtils.makeToast(this, "É necessário estar a " + tarefa.getCheckInRadius() + " metros do local!", Toast.LENGTH_SHORT);
                    return;
                }
            }
        }

        // This local variable shadows the field: it is the device's fix, while the field is the
        // task's position.
        Location location = null;

        try {
            location = SyviNixApp.getInstance().getLastLocation(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (location == null) {
            tarefa.setCheckInPosition(null, null);
            tarefa.setCheckInAccuracy(null);
        } else {
            tarefa.setCheckInPosition(location.getLatitude(), location.getLongitude());
            tarefa.setCheckInAccuracy(location.getAccuracy());
        }

        try {
            // Status and check-in time are set and saved first. The location-update intent then
            // carries the device fix, possibly null, followed by a sync and the form. A
            // SQLException skips all three.
            tarefa.setSituacao(Tarefa.Situacao.INICIADA);

            Long timeStamp = new Date().getTime();
            tarefa.setCheckIn(timeStamp);

            getHelper().getTarefaDao().update(tarefa);

            Intent intent = new Intent("ACTION_UPDATE_LOCATION", null, context, MothershipService.class);
            intent.putExtra("LOCATION", location);
            context.startService(intent);

            Intent serviceIntent = new Intent("ACTION_SYNC", null, context, MothershipService.class);
            context.startService(serviceIntent);

            startTarefa();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private boolean checkExpiration() {
        if (tarefa.getDataExpiracao() == null) {
            return false;
        }

        long timeStamp = new Date().getTime();

        // A null expiry never expires; an expiry equal to the current millisecond already counts
        // as expired.
        return tarefa.getDataExpiracao() <= timeStamp;
    }

    // With a forced schedule, only the earliest pending task may be started
    private boolean checkForWrongOrder() {
        // Applies only when the preference is on and the task has a real schedule, neither null nor
        // MAX_VALUE. The query takes the lowest sequencia among rows not CONCLUIDA or
        // NAO_CONCLUIDA, so CANCELADA and EXPIRADA rows still count and unscheduled MAX_VALUE
        // rows sort last. Example: pending tasks at 100 and 200; starting the one at 200 finds 100
        // first and is blocked.
        if (preferences.getBoolean("PREF_FORCE_SCHEDULE", false) && tarefa.getSequencia() != null && tarefa.getSequencia() != Long.MAX_VALUE) {
            try {
                QueryBuilder<Tarefa, Long> queryBuilder = getHelper().getTarefaDao().queryBuilder();
                Where<Tarefa, Long> where = queryBuilder.where();
                where.isNotNull("sequencia").and()
                        .notIn("situacao", Tarefa.Situacao.CONCLUIDA, Tarefa.Situacao.NAO_CONCLUIDA);
                queryBuilder.orderBy("sequencia", true);
                Tarefa previous = queryBuilder.queryForFirst();

                // A task sharing the earliest sequencia value is allowed even when it is not the
                // row returned.
                if (previous.getSequencia().equals(tarefa.getSequencia())) {
                    return false;
                }
                if (previous.getId() != tarefa.getId()) {
                    return true;
                }
            } catch (SQLException e) {
                // A failed query is only logged, and the method then returns false, allowing the
                // start.
                e.printStackTrace();
            }
        }

        return false;
    }
}
