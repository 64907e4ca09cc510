/*
 * Checks GestorDB's outbox of pending publications. Two rows are queued through uploadFile; one is
 * then marked done and the other given state 2. The test reads back which rows getFiles,
 * getFiles(id) and getAllAvisos return.
 */
package com.fensatix.bisbiseocastro.Configuracion;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Vector;

/** The outbox of the user's pending publications: rows leave the pending list once uploaded. */
@RunWith(RobolectricTestRunner.class)
public class GestorDBTest {

    @Test
    public void pendingRowsFollowTheirState() {
        Context context = RuntimeEnvironment.getApplication();
        GestorDB db = new GestorDB(context);
        // Both rows are queued for different tables, and the ids uploadFile returns are passed, as
        // strings, to the state updates below.
        long aviso = db.uploadFile(0, "data_trafic_alerts", "http://127.0.0.1/api/new_alert", "POST",
                "", "titulo=dGl0dWxv", 0, "", "2026-12-17", "hashA");
        long noticia = db.uploadFile(0, "data_notice_add", "http://127.0.0.1/api/new_notice", "POST",
                "", "titulo=bm90aWNpYQ==", 0, "", "2026-12-17", "hashN");

        assertEquals(2, db.getFiles().size());

        // The one-argument update takes the alert out of the pending list. The two-argument one
        // sets state 2 on the notice and keeps it pending.
        db.updateArchivo(String.valueOf(aviso));
        db.updateArchivo(String.valueOf(noticia), "2");

        ArrayList<Vector> pending = db.getFiles();
        assertEquals(1, pending.size());
        assertEquals(String.valueOf(noticia), pending.get(0).get(0));
        // A pending row's state is read from column 6, and the hash given to uploadFile from
        // column 10 of the alert row.
        assertEquals("2", pending.get(0).get(6));
        assertEquals(0, db.getFiles(String.valueOf(aviso)).size());

        // getAllAvisos returns just the alert row, even though that row has already left the
        // pending list.
        ArrayList<Vector> avisos = db.getAllAvisos();
        assertEquals(1, avisos.size());
        assertEquals("hashA", avisos.get(0).get(10));
    }
}
