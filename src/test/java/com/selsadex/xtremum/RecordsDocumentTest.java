/*
 * Exercises the records screen's document list: newest-first order, search, upload, opening,
 * editing, swipe delete with undo, and long-press sharing. Each test starts from openDocuments,
 * which signs in, seeds two documents on the server and waits until both are listed. The static
 * helpers from RecordsLabTest (seed, open, chooseFile, row, swipe, undo, shown) are shared with
 * the other records tests. Results are checked both in the list and in the server store.
 */
package com.selsadex.xtremum;

import static com.selsadex.xtremum.RecordsLabTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Documents, from the family screen's Documents icon. */
@RunWith(RobolectricTestRunner.class)
public class RecordsDocumentTest {
    @Rule
    public AppHost host = new AppHost();

    /** The document list with an older and a newer document of the stand-in. */
    private ListView openDocuments() throws Exception {
        Activity family = host.signIn();
        // seed stores a server record in the named table, keyed by fileId, with the given file
        // content.
        seed(host, "PatientDocument", "fileId", "{fileName:'1_Blood',fileTitle:'Blood report',fileType:'pdf',comment:'annual check',"
                + "creationDate:'2026-01-05 10:00:00'}", "%PDF blood");
        seed(host, "PatientDocument", "fileId", "{fileName:'2_X-ray',fileTitle:'X-ray',fileType:'pdf',comment:'knee',"
                + "creationDate:'2026-03-01 09:00:00'}", "%PDF X-ray");
        ListView list = open(host, family, -1).findViewById(R.id.lstvwDocument);
        // The adapter is set only after loading, so the test waits for it as well as for both
        // rows.
        AppHost.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return list;
    }

    private static String title(ListView list, int row) {
        // Pending work runs first so the rows are laid out; getChildAt counts visible children,
        // not adapter positions.
        AppHost.until(() -> true);
        return ((TextView) list.getChildAt(row).findViewById(R.id.txtDocumentName)).getText().toString();
    }

    /** Picks a file and gives it a title and a comment in the add dialog. */
    private void upload(Activity records, byte[] data) throws Exception {
        AppHost.click(records, R.id.imgDocumentAdd);
        // The picked file leads to an add dialog, and its second action button saves the title and
        // comment.
        chooseFile(host, records, "scan.pdf", data);
        AppHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edtTitle)).setText("MRI scan");
        ((EditText) dialog.findViewById(R.id.edtComment)).setText("brain");
        dialog.findViewById(R.id.btnAction2).performClick();
    }

    @Test
    public void documentsAreListedSearchedUploadedOpenedAndEdited() throws Exception {
        ListView list = openDocuments();
        Activity records = (Activity) list.getContext();
        // The document with the later creation date comes first.
        assertEquals("X-ray", title(list, 0));
        assertEquals("Blood report", title(list, 1));
        AppHost.click(records, R.id.imgDocumentSearch);
        AppHost.type(records, R.id.edtDocumentSearch, "ann");
        // The filter runs after a delay, so the main looper's clock is moved 600 ms. "ann" matches
        // only the blood report's comment, which shows that search covers comments as well as
        // titles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AppHost.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("Blood report", title(list, 0));
        // Clearing the search box brings back the full list before the upload.
        AppHost.type(records, R.id.edtDocumentSearch, "");

        upload(records, "%PDF mri".getBytes());
        // The upload shows as a third row at the top, and the server record keeps the title, the
        // comment and the pdf type from the file name.
        AppHost.until(() -> list.getAdapter().getCount() == 3);
        assertEquals("MRI scan", title(list, 0));
        JsonObject mri = host.server.store.all("PatientDocument", "fileTitle", "MRI scan").get(0);
        assertEquals("brain", mri.get("comment").getAsString());
        assertEquals("pdf", mri.get("fileType").getAsString());

        View xray = row(list, R.id.txtDocumentName, "X-ray");
        // Selecting the row reveals its Open and Edit actions, which are then clicked on the same
        // view.
        list.performItemClick(xray, list.getPositionForView(xray), 0);
        xray.findViewById(R.id.txtOpen).performClick();
        // shown returns the bytes of the file the app opened, here the seeded X-ray content.
        assertArrayEquals("%PDF X-ray".getBytes(), shown(host));
        xray.findViewById(R.id.txtEdit).performClick();
        ((EditText) xray.findViewById(R.id.edtDocumentTags)).setText("left knee");
        // The tags typed in the row are saved as the server record's comment.
        xray.findViewById(R.id.imgSubmitDocument).performClick();
        AppHost.until(() -> host.server.store.all("PatientDocument", "comment", "left knee").size() == 1);
    }

    /** An empty file is refused by the server: the app says so and lists nothing new. */
    @Test
    public void aRefusedUploadAddsNothing() throws Exception {
        ListView list = openDocuments();
        // An empty upload gets a server refusal, so the error toast shows and no record with that
        // title is stored.
        upload((Activity) list.getContext(), new byte[0]);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.an_error_occured_please_try_again_in_a_while), AppHost.toast());
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(host.server.store.all("PatientDocument", "fileTitle", "MRI scan").isEmpty());
    }

    @Test
    public void swipeDeletesWithUndoAndLongPressSharesTheChosen() throws Exception {
        ListView list = openDocuments();
        Activity records = (Activity) list.getContext();
        // A swipe removes the row at once, and undo puts it back. After the second swipe, six
        // seconds of idling let the delete reach the server, which marks the record isDeleted
        // rather than removing it.
        swipe(list, row(list, R.id.txtDocumentName, "X-ray"));
        assertEquals(1, list.getAdapter().getCount());
        undo();
        assertEquals(2, list.getAdapter().getCount());
        swipe(list, row(list, R.id.txtDocumentName, "X-ray"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        AppHost.until(() -> host.server.store.all("PatientDocument", "fileTitle", "X-ray").get(0).get("isDeleted").getAsBoolean());

        View blood = row(list, R.id.txtDocumentName, "Blood report");
        // The long-press listener is called directly; the share item then opens a screen that
        // lists the chosen document's title.
        list.getOnItemLongClickListener().onItemLongClick(list, blood, list.getPositionForView(blood), 0);
        records.findViewById(R.id.item_share).performClick();
        assertTrue(AppHost.texts(host.next()).contains("Blood report"));
    }
}
