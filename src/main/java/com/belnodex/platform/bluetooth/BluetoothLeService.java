package com.belnodex.platform.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.belnodex.platform.broadcast.PlatformBroadcaster;
import com.belnodex.platform.log.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Started service that scans for BLE beacons every 3 seconds in 2 second windows and broadcasts
 * when a requested beacon is seen or when three scans in a row miss.
 */
public class BluetoothLeService extends Service {

    private static final String LOG_TAG = BluetoothLeService.class.getSimpleName();
    static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private boolean scanning;
    private boolean missReported = false;
    private Handler handler;
    private boolean beaconFound = false;
    private int scanAttempts;
    private boolean collecting = true;
    private boolean firstRun = true;
    private final int MAX_ATTEMPTS = 3;
    private int scanCount;
    private Bundle extras;
    private int startId;
    private HashMap<String, Date> lastSeen = new HashMap<>();
    private Timer timer;
    private boolean active = true;
    private int retryCount = 0;
    private PlatformBroadcaster broadcaster;

    /**
     * Beacons to look for; synchronized because the timer thread, the scan callback and the main
     * thread all touch it.
     */
    private List<BeaconInfo> beacons = Collections.synchronizedList(new ArrayList<BeaconInfo>());
    /**
     * l'array dei risultati rappresenta i risultati della scansione dei bluetooth........si riempie di beacon scoperti e di tanti null a seconda
     * delle scansioni eseguite......se sono stati trovati 3 null consecutivi su tre scansioni si può dichiarare il fallimento totale delle scansioni
     */
    private List<BeaconInfo> scanResults = Collections.synchronizedList(new ArrayList<BeaconInfo>());

    public BluetoothLeService() {
        // The Handler binds to the thread that builds the service, so the delayed stop of each
        // scan runs there.
        handler = new Handler();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        broadcaster = new PlatformBroadcaster(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.startId = startId;
        if (intent != null) {
            extras = intent.getExtras();
            if (extras != null) {
                ArrayList<BeaconInfo> beaconsAdded = (ArrayList<BeaconInfo>) extras.get("beacons");
                ArrayList<BeaconInfo> beaconsRemoved = (ArrayList<BeaconInfo>) extras.get("beaconsRemoved");
                //se ci sono beacon per la nuova richiesta allora li aggiungiamo
                if (beaconsAdded != null) {
                    beacons.addAll(beaconsAdded);
                }
                //rimuovere eventuali beacon
                if (beaconsRemoved != null) {
                    // Removal uses BeaconInfo.equals; a scan reports copies and leaves these
                    // entries as requested, so a removal matches the beacon as it was added.
                    beacons.removeAll(beaconsRemoved);
                }
            } else {
                //se non ci sono beacon è inutile che il servizio continui
                stopSelf();
            }
            // stopSelf only asks for a stop; the rest of this method still runs and starts the
            // timer.
            if (beacons == null || beacons.size() == 0) {
                stopSelf();
            }

            for (BeaconInfo b : beacons) {
                AppLog.logDebug("TAG_BEACON", "Inizio ricerca per i seguenti beacon");
                if (TextUtils.isEmpty(b.getUiid())) {
                    AppLog.logError("TAG_BEACON","Nessun uiid inserito per questo beacon...campo obbligatorio...il servizio verrà chiuso");
                } else {
                    AppLog.logDebug("TAG_BEACON", "uiid : " + b.getUiid());
                }
                if (b.getMajor() == 0) {
                    AppLog.logDebug("TAG_BEACON", "Nessun major inserito per questo beacon");
                } else {
                    AppLog.logDebug("TAG_BEACON", "major : " + b.getMajor());
                }
                if (b.getMinor() == 0) {
                    AppLog.logDebug("TAG_BEACON", "Nessun minor inserito per questo beacon");
                } else {
                    AppLog.logDebug("TAG_BEACON", "minor : " + b.getMinor());
                }
            }
            // Each start command creates a new timer; setScanning cancels the one before.
            scanning = true;
            setScanning(scanning);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        scanning = false;
        setScanning(scanning);
        stopSelf(startId);
        handler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
        }
    }

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            AppLog.logError("TAG_BEACON", "Scansione in corso...");
            //se la lista contiene più di un elemento e l'ultimo è un beacon trovato
            //la lista va svuotata perchè riempita con elementi precedenti
            if (scanResults.size() > 1 && scanResults.get(scanResults.size() - 1) != null) {
                scanResults = Collections.synchronizedList(new ArrayList<BeaconInfo>());
            }
            boolean foundBeacon = false;
            int startByte = 0;
            scanCount++;

            // The iBeacon prefix 0x02 0x15 is looked for at a few offsets because the advertising
            // flags before it vary in length; the length check keeps all later reads, up to
            // startByte + 23, inside the record.
            for (int i = 2; i <= 5; i++) {
                if (scanRecord == null || scanRecord.length < i + 24) {
                    break;
                }
                if (((scanRecord[i + 2] & 0xff) == 0x02)
                        && ((scanRecord[i + 3] & 0xff) == 0x15)) {
                    startByte = i;
                    foundBeacon = true;
                    break;
                }
            }
                /*
                 * cioè ti sei posizionato nel punto in cui sai che iniziano i byte
                 * che codificano l'uuid, il major e il minor
                 */
            if (foundBeacon) {
                byte[] uuidBytes = new byte[16];
                //copiamo i 16 byte che codificano l'uuid
                System.arraycopy(scanRecord, startByte + 4, uuidBytes, 0, 16);
                //trasformiamo l'uuid in stringa
                String hexString = bytesToHex(uuidBytes);
                /**
                 * aggiungiamo i trattini al formato dell'uuid
                 */
                StringBuilder sb = new StringBuilder();
                sb.append(hexString.substring(0, 8));
                sb.append("-");
                sb.append(hexString.substring(8, 12));
                sb.append("-");
                sb.append(hexString.substring(12, 16));
                sb.append("-");
                sb.append(hexString.substring(16, 20));
                sb.append("-");
                sb.append(hexString.substring(20, 32));
                String uuid = sb.toString();
                AppLog.logDebug("TAG_BEACON", "uuid : " + uuid);

                //major
                int major = (scanRecord[startByte + 20] & 0xff) * 0x100 + (scanRecord[startByte + 21] & 0xff);
                AppLog.logDebug("TAG_BEACON", "major : " + major);
                //minor
                int minor = (scanRecord[startByte + 22] & 0xff) * 0x100 + (scanRecord[startByte + 23] & 0xff);
                AppLog.logDebug("TAG_BEACON", "minor : " + minor);

                //rssi : intensità del segnale ricevuto
                AppLog.logDebug("TAG_BEACON", "rssi : " + rssi);

                //filtrare i beacon reali
                if (beacons == null || beacons.size() == 0) {
                    stopSelf();
                }
                for (BeaconInfo beacon : new ArrayList<>(beacons)) {
                    //il minor solo se è diverso da 0 avrà senso, altrimenti allora fornirà un lasciapassare per tutti
                    //lo stesso il major
                    if (implies(hasMinor(beacon.getMinor()), beacon.getMinor() == minor)
                            && implies(hasMajor(beacon.getMajor()), beacon.getMajor() == major)
                            && uuid.equalsIgnoreCase(beacon.getUiid())) {
                        //abbiamo trovato un beacon con cui abbiamo associato un oggetto
                        AppLog.logDebug("TAG_BEACON", "Beacon trovato");
                        BeaconInfo found = new BeaconInfo();
                        found.setAssociatedItemId(beacon.getAssociatedItemId());
                        found.setUiid(beacon.getUiid());
                        found.setRssi(rssi);
                        found.setTimeOfDiscover(System.currentTimeMillis());
                        // The received values go on a copy, so a wildcard entry keeps matching
                        // every major and minor, and the entry still equals the one requested.
                        found.setMinor(minor);
                        found.setMajor(major);
                        found.setAttempts(scanAttempts);
                        beaconFound = true;
                        scanResults.add(found);
                        //ferma la scansione dal momento che abbiamo trovato un beacon
                        bluetoothAdapter.stopLeScan(leScanCallback);
                        break;
                    }
                }
                AppLog.logError("TAG_BEACON", "Scansione finita");
            }

        }
    };

    /**
     * avvia o ferma le scansioni periodiche e ne salva la relativa riuscita o meno
     */
    public void setScanning(boolean enable) {
        if (enable) {
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            // Every 3 seconds a scan starts and is stopped 2 seconds later, which leaves about 1
            // second between windows.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    scanAttempts += 1;
                    AppLog.logDebug("TAG_BEACON", "tentativi : " + scanAttempts);
                    AppLog.logDebug("TAG_BEACON", "tempo : " + new Date(System.currentTimeMillis()));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scanning = false;
                            bluetoothAdapter.stopLeScan(leScanCallback);
                            AppLog.logDebug("TAG_BEACON", "beacon trovati in questa scansione : " + beaconFound);
                            if (collecting && beaconFound) {
                                BeaconList beaconList = new BeaconList();
                                List<BeaconInfo> goodList = new ArrayList<>(scanResults);
                                beaconList.setBeacons(goodList);
                                broadcaster.sendBeaconDetected(beaconList);
                                missReported = false;
                                // After reporting, the list is emptied so later misses are counted
                                // from scratch.
                                scanResults.clear();
                            }
                            if (beaconFound) {
                                firstRun = false;
                            }
                            if (!beaconFound) {
                                // A null entry marks a window with no match; hasRecentMisses
                                // counts these.
                                scanResults.add(null);
                                AppLog.logDebug("TAG_BEACON", "Beacon non trovato");
                            }

                            //controlliamo se le ultime 3 scansioni non hanno trovato alcun beacon
                            if (hasRecentMisses()) {
                                //resettiamo anche il numero dei tentativi
                                scanAttempts = 0;
                                scanResults = Collections.synchronizedList(new ArrayList<BeaconInfo>());
                                scanning = false;
                                scanCount = 0;
                                beaconFound = false;
                                // A miss is only reported after at least one hit, and missReported stops
                                // a repeat until a new hit is broadcast.
                                if (!firstRun) {
                                    if (!missReported) {
                                        missReported = true;
                                        broadcaster.sendBeaconNotDetected();
                                    }
                                    firstRun = false;
                                    collecting = true;
                                }
                            }
                        }
                    }, 2000);
                    scanning = true;
                    // Reset before starting the scan, so a match reported at once is kept.
                    beaconFound = false;
                    bluetoothAdapter.startLeScan(leScanCallback);
                }
            }, 0, 3000);
        } else {
            scanning = false;
            bluetoothAdapter.stopLeScan(leScanCallback);
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    /**
     * Two uppercase hex characters per byte, e.g. 0x4F gives "4F"; 16 UUID bytes give 32
     * characters.
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_CHARS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * controlla se le ultime tre scansioni sono tutte mancate, cioè nessuna ha trovato un beacon
     */
    private boolean hasRecentMisses() {
        int size = scanResults.size();
        ArrayList<BeaconInfo> last3Missed = new ArrayList<>();
        // Needs at least four entries before it checks the last three, so three misses alone are
        // not enough.
        if (size >= MAX_ATTEMPTS + 1) {
            for (int i = 1; i <= MAX_ATTEMPTS; i++) {
                last3Missed.add(scanResults.get(scanResults.size() - i));
            }
        } else {
            return false;
        }
        if (allNull(last3Missed)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean allNull(ArrayList<BeaconInfo> items) {
        int nullCount = 0;
        final int size = items.size();
        for (int i = 0; i < size; i++) {
            if (items.get(i) == null) {
                nullCount++;
            }
        }
        return nullCount == size;
    }

    public boolean hasMinor(int minor) {
        return minor != 0;
    }

    public boolean hasMajor(int major) {
        return major != 0;
    }

    public boolean implies(boolean p, boolean q) {
        return !p || q;
    }

}
