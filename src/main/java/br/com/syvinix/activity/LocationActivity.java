/*
 * Shows the signed-in user's tasks that have coordinates as clustered markers on a Google Map,
 * filtered by a status spinner placed in the action bar. onCreate builds the spinner and the
 * broadcast receiver and reads the last saved camera position. onPostCreate calls loadTarefas,
 * which splits the database result into per-status lists and computes one bounding box per status
 * plus one for all tasks. onResume requests the map asynchronously; once it is ready, the camera,
 * location source, clusterer and info-window adapters are set up, refreshTarefas pushes the tasks
 * into the cluster manager, and the receiver is registered so later broadcasts reload and redraw.
 * The renderer fills two marker-id maps that the info-window adapters read, and onDestroy saves
 * the camera so the next visit starts there.
 */
package br.com.syvinix.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.syvinix.SyviNixApp;
import br.com.syvinix.R;
import br.com.syvinix.dialog.fragment.TarefaClusterDialogFragment;
import br.com.syvinix.model.Tarefa;
import br.com.syvinix.model.Tarefa.Situacao;
import br.com.syvinix.service.MothershipBroadcastReceiver;
import br.com.syvinix.service.MothershipBroadcastReceiver.MothershipCallback;
import br.com.syvinix.types.OrmLiteBaseAppCompatActivity;
import br.com.syvinix.util.AppUtils;
import br.com.syvinix.util.Constants;
import br.com.syvinix.util.DatabaseHelper;
import br.com.syvinix.view.SmallClusterRenderer;

import com.echo.holographlibrary.Bar;
import com.echo.holographlibrary.BarGraph;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.LatLngBounds.Builder;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.ClusterManager.OnClusterInfoWindowClickListener;
import com.google.maps.android.clustering.ClusterManager.OnClusterItemInfoWindowClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Activadade com o mapa, contendo a localização
 * dos alvos.
 *
 */
@SuppressLint("InflateParams")
public class LocationActivity extends OrmLiteBaseAppCompatActivity<DatabaseHelper> {
    /**
     * Opened in onCreate on the "PREF_NAME" file; it also supplies the user id that loadTarefas
     * filters on.
     */
    private SharedPreferences preferences;
    /**
     * Null until getMapAsync delivers the map in setUpMapIfNeeded; onResume, onPause and onDestroy
     * check for null before using it.
     */
    private GoogleMap mMap;
    /**
     * Created only in setUpClusterer; while it is null, refreshTarefas returns without doing
     * anything.
     */
    private ClusterManager<Tarefa> mClusterManager;
    /**
     * Camera target restored from preferences in onCreate; it stays null on first use, and
     * setUpMap then leaves the camera where the map starts.
     */
    private LatLng startPosition;
    private float startZoom;
    private MothershipBroadcastReceiver broadcastReceiver;
    private Context context;
    
    /**
     * Maps a single marker's id to the task it shows; filled by
     * MyClusterRenderer.onClusterItemRendered and read by the single-marker info window.
     */
    private HashMap<String, Tarefa> markerMap;
    /**
     * Maps a cluster marker's id to its cluster, filled by onClusterRendered, so the cluster info
     * window can count the statuses of its items.
     */
    private HashMap<String, Cluster<Tarefa>> clusterMarkerMap;
    
    /**
     * One list per status; loadTarefas replaces them with fresh lists each time it finds data, and
     * refreshTarefas feeds them to the cluster manager.
     */
    private EnumMap<Situacao, LinkedList<Tarefa>> tarefas = new EnumMap<Situacao, LinkedList<Tarefa>>(Situacao.class);
    /**
     * Current spinner filter; null means every status is shown.
     */
    private Situacao situacao = null;
    /**
     * Slot 0 holds the box around every located task, and slot ordinal()+1 holds the box for one
     * status, e.g. the status with ordinal 2 uses slot 3; a slot is null when that group had no
     * points.
     */
    private LatLngBounds[] bounds = new LatLngBounds[Situacao.values().length + 1];
    
    /**
     * Set by setPendingTransition and cleared in onStop, so the chosen pair is applied in onCreate
     * and in every onResume until the activity next stops.
     */
    private static boolean customAnimation = false;
    private static int mEnterAnim;
    private static int mExitAnim;
    
    /**
     * Static hook that another screen calls before starting this one; the values live in static
     * fields, so they reach the next instance created.
     */
    public static void setPendingTransition(int enterAnim, int exitAnim) {
    	mEnterAnim = enterAnim;
    	mExitAnim = exitAnim;
    	customAnimation = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the caller's transition right after super.onCreate.
        if (customAnimation)
        	overridePendingTransition(mEnterAnim, mExitAnim);
        setContentView(R.layout.activity_location);
        
        //Recarregar as tarefas ao receber mensagens via BroadcastReceiver
        broadcastReceiver = new MothershipBroadcastReceiver(new MothershipCallback() {
	        @Override
	        public void onReceive(Intent intent) {
	            // Reloads from the database before redrawing, because refreshTarefas only reads
	            // the lists that loadTarefas fills.
	            loadTarefas();
				refreshTarefas();
	        }
	    });
        
        //Cria uma lista tendo como base o array situacao_list
        final Context themedContext = getSupportActionBar().getThemedContext();
        // Entries come from situacao_list: position 0 is the unfiltered entry and position p
        // selects Situacao.values()[p-1], so the array order has to follow the enum order.
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(themedContext,
        		R.array.situacao_list, R.layout.spinner_dropdown_title);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        
        //Substitui action bar title por um spinner
        Spinner spinner = null;
        // From Lollipop on, the spinner is inflated from a layout; older versions get a plain
        // Spinner built on the action bar's themed context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	spinner = (Spinner) getLayoutInflater().inflate(R.layout.headerbar_spinner, null);
        } else {
        	spinner = new Spinner(themedContext);
        }
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	// Example: position 0 clears the filter and position 2 selects
            	// Situacao.values()[1]; the redraw is immediate, but refreshTarefas does nothing
            	// until the cluster manager exists.
            	if (position == 0)
            		situacao = null;
            	else
            		situacao = Situacao.values()[position - 1];
            	refreshTarefas();
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // The spinner takes the place of the hidden title; the home-as-up button is handled in
        // onOptionsItemSelected through onBackPressed.
        getSupportActionBar().setCustomView(spinner);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferences = getSharedPreferences("PREF_NAME", MODE_PRIVATE);
        // Kept so that anonymous listeners and the renderer can reach the activity, where this
        // would refer to the inner object.
        context = this;
        
        //Caso houverem dados do último local de visualização do mapa, usá-las
        String zoomStr = preferences.getString("PREF_ZOOM", null);
        String latStr = preferences.getString("PREF_LAT", null);
        String lngStr = preferences.getString("PREF_LNG", null);
        // All three strings, written by onDestroy, must be present; otherwise startPosition stays
        // null and no saved camera is used.
        if (latStr != null && lngStr != null && zoomStr != null) {
            startPosition = new LatLng(Double.valueOf(latStr), Double.valueOf(lngStr));
            startZoom = Float.parseFloat(zoomStr);
        }
	}
    
    private void refreshTarefas() {
    	// Skips the redraw when the map is not ready or the clusterer was never created, which
    	// also happens when setUpMap returned early for lack of location permission.
    	if (mClusterManager == null) return;
    	
    	// Clearing first makes a filter change replace the markers instead of adding to them.
    	mClusterManager.clearItems();

    	// With no filter, every non-empty status list is added in enum order.
    	if (situacao == null) {
        	for (Situacao status : Situacao.values()) {
        		LinkedList<Tarefa> lista = tarefas.get(status);   
        		
        		if (lista != null && !lista.isEmpty())
        			mClusterManager.addItems(lista);
        	}
    	} else {
    		LinkedList<Tarefa> lista = tarefas.get(situacao);
    		
    		if (lista != null && !lista.isEmpty())
        		mClusterManager.addItems(lista);
    	}
    	
    	// Recomputes the clusters so the renderer redraws the markers, which refills markerMap and
    	// clusterMarkerMap.
    	mClusterManager.cluster();
    }
    
    @Override
    protected void onDestroy() {
        // Saves the camera only if a map was ever delivered; commit writes synchronously before
        // the activity is torn down.
        if (mMap != null) {
            CameraPosition pos = mMap.getCameraPosition();
            String zoomStr = String.valueOf(pos.zoom);
            String latStr = String.valueOf(pos.target.latitude);
            String lngStr = String.valueOf(pos.target.longitude);
            Editor editor = preferences.edit();
            editor.putString("PREF_ZOOM", zoomStr);
            editor.putString("PREF_LAT", latStr);
            editor.putString("PREF_LNG", lngStr);
            editor.commit();
        }
        // Pairs with the registration made in onMapReady.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// onPostCreate runs after onCreate and onStart, so preferences are already open; the map
		// may not be ready yet, which is why the first redraw happens in onMapReady.
		loadTarefas();
	}

    /**
     * Carregar listas de tarefas a serem exibidas no mapa
     */
	private void loadTarefas() {
		List<Tarefa> list = null;
		
		try {
			// Fetches this user's tasks ordered by sequencia ascending, keeping only rows with
			// both latitude and longitude set; the user id comes from PREF_USER_ID, defaulting to
			// "0".
			list = getHelper().getTarefaDao().queryBuilder().orderBy(
					"sequencia", true).where().eq("userId",
					Long.valueOf(preferences.getString("PREF_USER_ID", "0"))).and().isNotNull("latitude").and().isNotNull(
					"longitude").query();
		} catch (NumberFormatException e) {
			// On a malformed stored id or a query failure the error is printed and list stays
			// null, so the check below returns and the earlier lists and bounds are kept.
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// An empty result goes on, so the lists and bounds empty out with it.
		if (list == null)
			return;
		
    	// Fresh lists replace the old ones, so a reload does not duplicate tasks.
    	for (Situacao situacao : Situacao.values()) {
    		tarefas.put(situacao, new LinkedList<Tarefa>()); 		
    	}
    	
    	// One builder per status at ordinal()+1, plus the overall builder at slot 0.
    	Builder[] builders = new Builder[Situacao.values().length + 1];
    	for (int i = 0; i < builders.length; i++) {
    		builders[i] = new Builder();
    	}
    	
    	LatLng latLng;
    	for (Tarefa tarefa : list) {
        	// Each located task goes into its status list and into two builders, its own status
        	// slot and slot 0; statuses other than these four are skipped, so they are neither
        	// drawn nor bounded.
        	switch (tarefa.getSituacao()) {
			case CONCLUIDA:
				tarefas.get(Situacao.CONCLUIDA).add(tarefa);
				latLng = new LatLng(tarefa.getLatitude(), tarefa.getLongitude());
				builders[Situacao.CONCLUIDA.ordinal() + 1].include(latLng);
				builders[0].include(latLng);
				break;

			case NAO_CONCLUIDA:
				tarefas.get(Situacao.NAO_CONCLUIDA).add(tarefa);
				latLng = new LatLng(tarefa.getLatitude(), tarefa.getLongitude());
				builders[Situacao.NAO_CONCLUIDA.ordinal() + 1].include(latLng);
				builders[0].include(latLng);
				break;
				
			case PROGRAMADA:
				tarefas.get(Situacao.PROGRAMADA).add(tarefa);
				latLng = new LatLng(tarefa.getLatitude(), tarefa.getLongitude());
				builders[Situacao.PROGRAMADA.ordinal() + 1].include(latLng);
				builders[0].include(latLng);
				break;
				
			case INICIADA:
				tarefas.get(Situacao.INICIADA).add(tarefa);
				latLng = new LatLng(tarefa.getLatitude(), tarefa.getLongitude());
				builders[Situacao.INICIADA.ordinal() + 1].include(latLng);
				builders[0].include(latLng);
				break;
								
			default:
				break;
			}
    	}
    	
    	//build() falha quando não há pontos; nesse caso o limite fica nulo
    	for (int i = 0; i < builders.length; i++) {
    		try {
				// Example: if no task is INICIADA, that builder has no points and its slot becomes
				// null, which onOptionsItemSelected checks before moving the camera.
				bounds[i] = builders[i].build();
			} catch (Exception e) {
				bounds[i] = null;
			}
    	}
	}

    @Override
    protected void onResume() {
    	// Reapplies the caller's transition on every resume while the flag is set.
    	if (customAnimation)
    		overridePendingTransition(mEnterAnim, mExitAnim);
        // The first resume starts the asynchronous map request; later resumes reattach the
        // location source and redraw the markers.
        setUpMapIfNeeded();
        // Turns the my-location layer back on after onPause switched it off, given the same
        // permission that setUpMap asks for.
        if (mMap != null && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
        	mMap.setMyLocationEnabled(true);
        super.onResume();
    }

    @Override
	protected void onStop() {
    	// Clears the transition flag, so a later resume without a new setPendingTransition call
    	// uses the default animation.
    	customAnimation = false;
		super.onStop();
	}

	@Override
    protected void onPause() {
    	// The my-location layer stays off while the activity is not in the foreground.
    	if (mMap != null)
        	mMap.setMyLocationEnabled(false);
		super.onPause();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only request code 9001 triggers the application's location check; other results are
        // ignored.
        if (requestCode == Constants.REQUEST_LOCATION_CHECK_SETTINGS)
        	((SyviNixApp)getApplication()).checkLocationEnabled();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_localizacao, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
      case android.R.id.home:
    	  onBackPressed();
    	  return true;

      case R.id.ac_bounds_map:
    	  // 50dp is converted to pixels for the screen density, so the fitted box keeps a margin
    	  // at the edges.
    	  final int padding = (int) TypedValue.applyDimension(
    			  TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
    	  // Fits the camera to the box for the current filter, slot 0 for all or slot ordinal()+1
    	  // for one status; a null slot, or no map yet, leaves the camera where it is.
    	  if (mMap == null) return true;
    	  if (situacao == null) {
    		  if (bounds[0] != null)
    			  mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds[0], padding));
    	  } else {
    		  if (bounds[situacao.ordinal() + 1] != null)
    			  mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds[situacao.ordinal() + 1], padding));
    	  }
    	  return true;

      default:
        return super.onOptionsItemSelected(item);
      }
    }
    
    @Override
    public void onBackPressed() {
    	// Sets the slide-back animation that MainActivity will apply before this activity
    	// finishes.
    	MainActivity.setPendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    private void setUpMapIfNeeded() {
        // The map arrives asynchronously, so setUpMap, the first redraw and the receiver
        // registration all run inside the callback; broadcasts are handled only once a map exists.
        if (mMap == null) {
            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.ac_location_map);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap map) {
					mMap = map;
		            setUpMap();
		            refreshTarefas();
		            
		            IntentFilter intentFilter = new IntentFilter("ACTION_BROADCAST");
		    		LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
		            
				}
            });
            
        } else {
        	// On later resumes the map already exists; the location source is set again and the
        	// markers are redrawn from the current lists.
        	mMap.setLocationSource(SyviNixApp.getInstance());
        	refreshTarefas();
        }
    }

    private void setUpMap() {
    	// New id maps for the markers of the freshly delivered map.
    	markerMap = new HashMap<String, Tarefa>();
        clusterMarkerMap = new HashMap<String, Cluster<Tarefa>>();
        
        // Restores the camera saved in onDestroy, if there is one.
        if (startPosition != null)
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startPosition, startZoom));
        
        mMap.setLocationSource(SyviNixApp.getInstance());
        
        // Without fine or coarse location permission the method stops here: the my-location layer,
        // the clusterer and the button listener are not set up, so no task markers are drawn.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
        
        mMap.setMyLocationEnabled(true);
        
        setUpClusterer();

        mMap.setOnMyLocationButtonClickListener(new OnMyLocationButtonClickListener() {
			@Override
			public boolean onMyLocationButtonClick() {
				// Uses the application's last known fix rather than the map's own; with no fix yet
				// a toast is shown, otherwise the camera zooms to level 16. Returning true marks
				// the click as handled.
				Location location = SyviNixApp.getInstance().getLastLocation();
                if (location != null)
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                    		location.getLatitude(), location.getLongitude()), 16));
                else
                	AppUtils.makeToast(context, getString(R.string.
                			toast_aguardando_local), Toast.LENGTH_SHORT);
                
				return true;
			}
        });
    }

    private void setUpClusterer() {
        // The custom renderer colours single markers and records marker ids for the info windows.
        mClusterManager = new ClusterManager<Tarefa> (this, mMap);
        mClusterManager.setRenderer(new MyClusterRenderer(context, mMap, mClusterManager));
        
        mClusterManager.setOnClusterInfoWindowClickListener(
    	        new OnClusterInfoWindowClickListener<Tarefa>() {
    	            @Override
    	            public void onClusterInfoWindowClick(Cluster<Tarefa> cluster) {
                        // Tapping a cluster's info window opens a dialog built from that cluster.
                        TarefaClusterDialogFragment fragment = new TarefaClusterDialogFragment(cluster);
                        fragment.show(getFragmentManager(), "TarefaClusterDialogFragment");
    	            }
    	        });

    	    mClusterManager.setOnClusterItemInfoWindowClickListener(
    	        new OnClusterItemInfoWindowClickListener<Tarefa>() {
    	            @Override
    	            public void onClusterItemInfoWindowClick(Tarefa tarefa) {
    	            	// Sets the slide animation before starting TarefaActivity; the extras
    	            	// carry the task id and MAP_BACK set to true.
    	            	TarefaActivity.setPendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    	        		
    	        		Intent intent = new Intent(context, TarefaActivity.class);
    	        		intent.putExtra("TAREFA_ID", tarefa.getId());
    	        		intent.putExtra("MAP_BACK", true);
    	        		startActivity(intent);
    	            }
    	        });

    	   // The map sends camera changes, marker clicks and info-window events to the cluster
    	   // manager, so it can recluster on zoom and route events to the listeners above; its
    	   // MarkerManager hands each marker to its collection's adapter.
    	   mMap.setOnCameraChangeListener(mClusterManager);
    	   mMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());
    	   mMap.setOnInfoWindowClickListener(mClusterManager);
    	   mMap.setOnMarkerClickListener(mClusterManager);
    	   
    	   // Cluster markers show a bar chart counting how many items in that cluster have each
    	   // status.
    	   mClusterManager.getClusterMarkerCollection().setOnInfoWindowAdapter(new InfoWindowAdapter() {
				
				@Override
				public View getInfoWindow(Marker marker) {
					// Returning null keeps the default window frame, so the map asks
					// getInfoContents for the body.
					return null;
				}
				
				@Override
				public View getInfoContents(Marker marker) {
					LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.cluster_item, null);
					
					BarGraph chart = (BarGraph) layout.findViewById(R.id.cluster_graph);

					int programadas = 0;
					int iniciadas = 0;
					int concluidas = 0;
					int naoConcluidas = 0;
					
					// Finds the cluster by marker id in the map that onClusterRendered fills.
					for (Tarefa tarefa : clusterMarkerMap.get(marker.getId()).getItems()) {
						switch (tarefa.getSituacao()) {
						case CONCLUIDA:
							concluidas++;
							break;

						case NAO_CONCLUIDA:
							naoConcluidas++;
							break;
							
						case PROGRAMADA:
							programadas++;							
							break;
							
						case INICIADA:
							iniciadas++;							
							break;
							
						default:
							break;
						}
					}		
					

					ArrayList<Bar> points = new ArrayList<Bar>();
					// Bar labels use entries 1 to 4 of situacao_list, skipping the unfiltered
					// entry 0; the colours match the marker icons in MyClusterRenderer (blue
					// PROGRAMADA, magenta INICIADA, green CONCLUIDA, orange NAO_CONCLUIDA).
					String[] situacoes = getResources().getStringArray(R.array.situacao_list);

					Bar programadasBar = new Bar();
					programadasBar.setName(situacoes[1].toString());
					programadasBar.setValue(programadas);
					programadasBar.setValueString(programadas+"");
					programadasBar.setColor(getResources().getColor(R.color.blue));
					points.add(programadasBar);

					Bar iniciadasBar = new Bar();
					iniciadasBar.setName(situacoes[2].toString());
					iniciadasBar.setValue(iniciadas);
					iniciadasBar.setValueString(iniciadas+"");
					iniciadasBar.setColor(getResources().getColor(R.color.magenta));
					points.add(iniciadasBar);

					Bar concluidasBar = new Bar();
					concluidasBar.setName(situacoes[3].toString());
					concluidasBar.setValue(concluidas);
					concluidasBar.setValueString(concluidas+"");
					concluidasBar.setColor(getResources().getColor(R.color.green));
					points.add(concluidasBar);

					Bar naoConcluidasBar = new Bar();
					naoConcluidasBar.setName(situacoes[4].toString());
					naoConcluidasBar.setValue(naoConcluidas);
					naoConcluidasBar.setValueString(naoConcluidas+"");
					naoConcluidasBar.setColor(getResources().getColor(R.color.orange));
					points.add(naoConcluidasBar);
												

					chart.setBars(points);
					
					return layout;
				}
			});
    	   
    	   // Single markers show the task's name, address, neighbourhood and city, with a strip
    	   // coloured by status.
    	   mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(new InfoWindowAdapter() {
				
				@Override
				public View getInfoWindow(Marker marker) {
					return null;
				}
				
				@Override
				public View getInfoContents(Marker marker) {
					LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.alvo_item, null);
					
					View indicatorView = layout.findViewById(R.id.acPesquisaIndicatorView);
					TextView nameTextView = (TextView) layout.findViewById(R.id.nomeTextView);
					TextView adressTextView = (TextView) layout.findViewById(R.id.logradouroTextView);
					TextView bairroTextView = (TextView) layout.findViewById(R.id.bairroTextView);
					TextView cityTextView = (TextView) layout.findViewById(R.id.cidadeTextView);
					
					// Finds the task by marker id in the map that onClusterItemRendered fills.
					Tarefa tarefa = markerMap.get(marker.getId());
					
					switch (tarefa.getSituacao()) {
					case CONCLUIDA:
						indicatorView.setBackgroundColor(getResources().getColor(R.color.green));
						break;

					case NAO_CONCLUIDA:
						indicatorView.setBackgroundColor(getResources().getColor(R.color.orange));
						break;
						
					case PROGRAMADA:
						indicatorView.setBackgroundColor(getResources().getColor(R.color.blue));
						break;
						
					case INICIADA:
						indicatorView.setBackgroundColor(getResources().getColor(R.color.magenta));
						break;
						
					default:
						break;
					}
			        
					nameTextView.setText(tarefa.getAlvo());
					adressTextView.setText(tarefa.getEndereco());
					bairroTextView.setText(tarefa.getBairro());
					cityTextView.setText(tarefa.getCidadeEstado());					
					
					return layout;
				}
			});
    }
    
    /**
     * Colours single markers by status and records each rendered marker's id, so the two
     * info-window adapters can find the task or cluster behind a marker.
     */
    private class MyClusterRenderer extends SmallClusterRenderer<Tarefa> {
        /**
         * The four icons are created once per renderer and reused for every marker.
         */
        BitmapDescriptor blueIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE);
        BitmapDescriptor greenIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
        BitmapDescriptor orangeIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE);
        BitmapDescriptor magentaIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA);

        public MyClusterRenderer(Context context, GoogleMap map, ClusterManager<Tarefa> clusterManager) {
            super(context, map, clusterManager);
        }

        
        
        @Override
        protected void onClusterRendered(Cluster<Tarefa> cluster, Marker marker) {
        	super.onClusterRendered(cluster, marker);
        	// Entries are never removed here, so ids from earlier renders stay in the map until
        	// setUpMap creates a new one.
        	clusterMarkerMap.put(marker.getId(), cluster);
        }

		@Override
		protected void onClusterItemRendered(Tarefa tarefa, Marker marker) {
			super.onClusterItemRendered(tarefa, marker);
			markerMap.put(marker.getId(), tarefa);
		}

		@Override
		protected void onBeforeClusterItemRendered(Tarefa tarefa,
				MarkerOptions markerOptions) {
			// The icon is set before calling super; for any other status the options keep the icon
			// they already had.
			switch (tarefa.getSituacao()) {
			case CONCLUIDA:
				markerOptions.icon(greenIcon);
				break;
			case NAO_CONCLUIDA:
				markerOptions.icon(orangeIcon);
				break;
			case PROGRAMADA:
				markerOptions.icon(blueIcon);
				break;
			case INICIADA:
				markerOptions.icon(magentaIcon);
				break;
			default:
				break;
			}
			
			super.onBeforeClusterItemRendered(tarefa, markerOptions);
		}        
    }
}
