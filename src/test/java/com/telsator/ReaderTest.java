package com.telsator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;
import com.telsator.apis.reader.ReaderActivityInterface;
import com.telsator.reader.pages.DownloadPage;
import com.telsator.reader.pages.IssueNavigator;
import com.telsator.repositories.AppComponents;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /** Host of the reader fragment, as MainActivity is: gives the repository, no toolbar, no download. */
    public static final class Host extends FragmentActivity implements ReaderActivityInterface {
        private AppComponents repository;

        @Override
        public Object getToolBarInterface() {
            return null;
        }

        @Override
        public ProgressiveIssueDownloadInterface getProgressiveIssueDownload(String productId) {
            return null;
        }

        @Override
        public Object getCoreRepository() {
            if (repository == null) {
                repository = new AppComponents(getApplication());
            }
            return repository;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens the issue folder in a ReaderFragment; returns the fragment. */
    private ReaderFragment open(ActivityController<Host> controller, File issueDir) {
        ReaderFragment fragment = new ReaderFragment();
        Bundle arguments = ReaderFragment.createArguments(issueDir.getPath(), "library");
        fragment.setArguments(arguments);
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        controller.get().getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void navigatesPagesAndArticlesOfSampleIssue() throws Exception {
        File issueDir = folder.newFolder("42");
        InputStream in = getClass().getResourceAsStream("/magazine.xml");
        FileOutputStream out = new FileOutputStream(new File(issueDir, "magazine.xml"));
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        out.close();
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        ReaderPresenter presenter = (ReaderPresenter) field(open(controller, issueDir), "presenter");
        IssueNavigator issue = (IssueNavigator) field(presenter, "issue");

        assertEquals(2, issue.getArticles().size());
        assertEquals(1, ((DownloadPage) issue.getArticle(0).getPage(1)).getPageDecorators().size());
        assertEquals(0, presenter.getCurrentArticle());
        issue.nextPage();
        assertEquals(0, presenter.getCurrentArticle());
        assertEquals(1, presenter.getCurrentPage());
        issue.nextPage();
        assertEquals(1, presenter.getCurrentArticle());
        assertEquals(0, presenter.getCurrentPage());
        issue.previousPage();
        assertEquals(0, presenter.getCurrentArticle());
        assertEquals(1, presenter.getCurrentPage());
        issue.nextArticle();
        assertEquals(1, presenter.getCurrentArticle());
        issue.previousArticle();
        assertEquals(0, presenter.getCurrentArticle());
        assertEquals(0, presenter.getCurrentPage());
        // The story link on page 2 of article 11 points at article 12.
        presenter.onSizeChanged(12, 0);
        assertEquals(1, presenter.getCurrentArticle());
        ShadowLooper.idleMainLooper();
        controller.pause().stop().destroy();
    }

    @Test
    public void issueWithoutMagazineXmlDoesNotOpen() throws Exception {
        File issueDir = folder.newFolder("43");
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        ReaderPresenter presenter = (ReaderPresenter) field(open(controller, issueDir), "presenter");
        // open() found no magazine.xml (it returned false): no issue, and the fragment's life goes on.
        assertNull(field(presenter, "issue"));
        assertFalse(presenter.accept(com.telsator.toolbar.ToolbarAction.COVER));
        controller.saveInstanceState(new Bundle()).pause().stop().destroy();
    }
}
