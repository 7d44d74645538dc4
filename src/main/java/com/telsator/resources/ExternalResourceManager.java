package com.telsator.resources;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.log.CustomObjectsReader;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public final class ExternalResourceManager {

    private AssetManager assets;

    /**
     * Values are held through WeakReference, so an entry may read as null once the garbage
     * collector reclaims its bitmap; only the one-argument constructor creates this map.
     */
    private Map<String, WeakReference<Object>> cache;

    public ExternalResourceManager() {
    }

    public ExternalResourceManager(AssetManager assetManager) {
        cache = new HashMap<String, WeakReference<Object>>();
        assets = assetManager;
    }

    /**
     * retryCount is raised before each attempt, so from a start of 0 a first OutOfMemoryError
     * leaves it at 1 and triggers one more attempt, while a second one at 2 gives up and returns
     * null. An IOException returns null at once without retrying.
     */
    private Bitmap decodeBitmapWithRetry(String filePath, float horizontalScale, float verticalScale, int retryCount) {
        InputStream inputStream;
        while (true) {
            retryCount++;
            inputStream = null;
            Bitmap bitmap;
            try {
                inputStream = openStream(filePath);
                if (inputStream != null) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    // Scaling is skipped when both factors are exactly 1. Sizes are truncated
                    // toward zero: a 200x100 image with factors 0.5 and 1.5 becomes 100x150.
                    if (bitmap != null && (horizontalScale != 1.0F || verticalScale != 1.0F)) {
                        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * horizontalScale), (int)(bitmap.getHeight() * verticalScale), true);
                        // The unscaled original is recycled right after the scaled copy is made,
                        // so both bitmaps are not held longer than needed under the memory
                        // pressure this method retries on.
                        bitmap.recycle();
                        bitmap = scaledBitmap;
                    }
                    inputStream.close();
                    inputStream = null;
                } else {
                    bitmap = null;
                }
            } catch (IOException exception) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                        inputStream = null;
                    } catch (IOException e1) {
                        inputStream = null;
                    }
                } else {
                    inputStream = null;
                }
                exception.printStackTrace();
                bitmap = null;
            } catch (OutOfMemoryError e2) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                        inputStream = null;
                    } catch (IOException e1) {
                        inputStream = null;
                    }
                } else {
                    inputStream = null;
                }
                e2.printStackTrace();
                // Requests a collection before the retry so the next decode has a better chance of
                // fitting in memory.
                System.gc();
                if (retryCount < 2) {
                    CustomObjectsReader.logDebug(ExternalResourceManager.class.getSimpleName(), "Oops, we ran out of memory -> retry.");
                    continue;
                }
                CustomObjectsReader.logDebug(ExternalResourceManager.class.getSimpleName(), "Oops, again we ran out of memory -> failure.");
                bitmap = null;
            }
            return bitmap;
        }
    }

    private static void notifyBitmapLoadFailed(String filePath, ResourceCallback<Bitmap> callback) {
        CustomObjectsReader.logDebug(ExternalResourceManager.class.getSimpleName(), "\t-> loadBitmapResource failure for localpath [" + filePath + "]");
        callback.onLoadFailed(filePath);
    }

    /**
     * Asset paths are checked by opening and closing the asset, since assets cannot be tested with
     * File; any other path is tested on the file system.
     */
    private boolean resourceExists(String filePath) {
        boolean exists;
        if (filePath.startsWith("file:///android_asset/")) {
            exists = false;
            try {
                final InputStream inputStream = assets.open(stripAssetPrefix(filePath));
                inputStream.close();
                exists = true;
            } catch (IOException e) {
                exists = false;
            }
        } else {
            exists = new File(filePath).exists();
        }
        return exists;
    }

    private static String stripAssetPrefix(String filePath) {
        String fileName;
        if (filePath.startsWith("file:///android_asset/")) {
            fileName = filePath.substring("file:///android_asset/".length());
        } else {
            fileName = filePath;
        }
        return fileName;
    }

    /**
     * Returns the first issue with the id, or null when none matches or the collection is empty.
     */
    public static Issue findIssueById(int id, Collection<Issue> issues) {
        Issue toReturn = null;
        for (Issue issue : issues) {
            if (issue.getId() == id) {
                toReturn = issue;
                break;
            }
        }
        return toReturn;
    }

    /**
     * equals is called on each issue's product id, so an issue whose product id is null throws
     * NullPointerException when it is reached.
     */
    public static Issue findIssueByProductId(final String productIdentifier, Collection<Issue> issues) {
        Issue toReturn = null;
        for (Issue issue : issues) {
            if (issue.getProductId().equals(productIdentifier)) {
                toReturn = issue;
                break;
            }
        }
        return toReturn;
    }

    /**
     * Collects, in iteration order, every issue flagged as a child whose parent id matches, and
     * returns a new list that may be empty.
     */
    public static Collection<Issue> findChildIssues(int parentId, Collection<Issue> issues) {
        final Collection<Issue> toReturn = new LinkedList<Issue>();
        for (Issue issue : issues) {
            final boolean isChildOfSelectedIssue = issue.isChild() && issue.getParentId() == parentId;
            if (isChildOfSelectedIssue) {
                toReturn.add(issue);
            }
        }
        return toReturn;
    }

    /**
     * Stops at the first issue with a matching parent id whose state passes the notPurchased
     * check; unlike findChildIssues it does not test isChild.
     */
    public static boolean hasPurchasedChild(int parentId, Collection<Issue> issues) {
        boolean toReturn = false;
        for (Issue issue : issues) {
            final boolean isChildOfSelectedIssue = parentId == issue.getParentId();
            final boolean isPurchased = issue.getIssueState() != "notPurchased";
            if (isChildOfSelectedIssue && isPurchased) {
                toReturn = true;
                break;
            }
        }
        return toReturn;
    }

    /**
     * Decodes only the header through inJustDecodeBounds, so no pixel memory is allocated; returns
     * width then height, or null on IOException.
     */
    public final Pair<Integer, Integer> getBitmapSize(String filePath) {
        Pair<Integer, Integer> decodedBounds;
        InputStream inputStream = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            inputStream = openStream(filePath);
            if (inputStream != null) {
                BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
                inputStream = null;
            } else {
                inputStream = null;
            }
            decodedBounds = new Pair<Integer, Integer>(Integer.valueOf(options.outWidth), Integer.valueOf(options.outHeight));
        } catch (IOException exception) {
            decodedBounds = null;
            exception.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (IOException e) {
                    inputStream = null;
                }
            } else {
                inputStream = null;
            }
        }
        return decodedBounds;
    }

    /**
     * A cached bitmap that is still reachable is handed over without touching storage; otherwise a
     * missing resource and a failed decode both end in onLoadFailed. Exactly one callback method
     * runs per call, on the calling thread.
     */
    public final void loadBitmap(String filePath, float horizontalScale, float verticalScale, ResourceCallback<Bitmap> callback) {
        Bitmap bitmap;
        final WeakReference<Object> ref = cache.get(filePath);
        if (ref != null) {
            bitmap = (Bitmap) ref.get();
        } else {
            bitmap = null;
        }
        if (bitmap != null) {
            callback.onLoaded(filePath, bitmap);
            return;
        }
        if (!resourceExists(filePath)) {
            CustomObjectsReader.logDebug(ExternalResourceManager.class.getSimpleName(), "Resource is not available.");
            notifyBitmapLoadFailed(filePath, callback);
            return;
        }
        final Bitmap decodedBitmap = decodeBitmapWithRetry(filePath, horizontalScale, verticalScale, 0);
        if (decodedBitmap == null) {
            CustomObjectsReader.logDebug(ExternalResourceManager.class.getSimpleName(), "loadBitmap failed.");
            notifyBitmapLoadFailed(filePath, callback);
            return;
        }
        callback.onLoaded(filePath, decodedBitmap);
    }

    /**
     * Asset paths take the descriptor from openAssetFd; other paths open a FileInputStream and
     * return its descriptor.
     */
    public final FileDescriptor getFileDescriptor(String filePath) throws IOException {
        FileDescriptor fileDescriptor;
        if (filePath.startsWith("file:///android_asset/")) {
            fileDescriptor = openAssetFd(filePath).getFileDescriptor();
        } else {
            fileDescriptor = new FileInputStream(filePath).getFD();
        }
        return fileDescriptor;
    }

    public final AssetFileDescriptor openAssetFd(String filePath) throws IOException {
        // Only asset paths are accepted; any other path throws IllegalArgumentException rather
        // than IOException.
        if (!filePath.startsWith("file:///android_asset/")) {
            throw new IllegalArgumentException("Not an asset file.");
        }
        return assets.openFd(stripAssetPrefix(filePath));
    }

    public final InputStream openStream(String filePath) throws IOException {
        InputStream inputStream;
        if (filePath.startsWith("file:///android_asset/")) {
            inputStream = assets.open(stripAssetPrefix(filePath));
        } else {
            inputStream = new FileInputStream(filePath);
        }
        return inputStream;
    }

}
