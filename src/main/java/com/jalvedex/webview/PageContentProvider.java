/*
 * Owns the page database for web views through a lazily created singleton that dispose tears down.
 * initialize unpacks a bundled gzip copy on first run and opens it, and newPageContent and
 * savePage then read and write pages. These database calls do nothing, or return null or -1, while
 * no database is open. Server updates go through updatePages, which writes pages in one
 * transaction and finally sets the update status to 2, making every WebController try to open its
 * start URL.
 */
package com.jalvedex.webview;

import java.io.File;
import java.util.HashSet;

public final class PageContentProvider
    implements Disposable
{
    private static PageContentProvider instance;
    private static HashSet<String> sessionlessNames = new HashSet();
    private PageDatabase pageDb;
    private int updateStatus;

    static 
    {
        sessionlessNames.add("static_gameengine");
        sessionlessNames.add("static_localleaderboard");
    }

    private PageContentProvider()
    {
    }

    public static synchronized PageContentProvider getInstance()
    {
        if (instance == null)
            instance = new PageContentProvider();
        return instance;
    }

    public static boolean isSessionLess(String name)
    {
        return sessionlessNames.contains(name);
    }

    @Override
    public final void dispose()
    {
        if (this.pageDb != null)
        {
            this.pageDb.close();
            this.pageDb = null;
        }
        // Clearing the singleton makes the next getInstance build a fresh, uninitialized provider.
        instance = null;
    }

    public final PageDatabase getPageDb()
    {
        return this.pageDb;
    }

    public final int getUpdateStatus()
    {
        return this.updateStatus;
    }

    public final int getVersion()
    {
        if (this.pageDb != null)
            return this.pageDb.getVersion();
        return -1;
    }

    public final void initialize()
    {
        File dbFile = new File(SocialManager.getInstance().getDatabaseDir(), "com.jalvedex.socialsdk.new.lite.cn.161.db");
        if (!dbFile.exists())
        {
            // Unpack the bundled compressed page db on first run
            CachedFile bundledFile = new CachedFile("com.jalvedex.socialsdk.new.lite.cn.161.db" + ".bin");
            // Decompressing into a .tmp file and renaming it only on success keeps a half-written
            // file from being taken as the database on the next run.
            File tmpFile = new File(dbFile.getAbsolutePath() + ".tmp");
            if (!Codec.decompressGZipToFile(bundledFile.openInput(), tmpFile))
            {
                Codec.Logger.e("Failed to decompress page db", new Object[0]);
            }
            else if (!tmpFile.renameTo(dbFile))
            {
                Codec.Logger.e("Failed to rename %s to %s", new Object[] { tmpFile, dbFile });
            }
        }
        // Checked again because the unpack above may have failed, in which case pageDb stays null.
        if (dbFile.exists())
            this.pageDb = new PageDatabase("com.jalvedex.socialsdk.new.lite.cn.161.db");
        else
            Codec.Logger.w("Can't find the content db, request from remote in future", new Object[0]);
    }

    public final boolean isReady()
    {
        return true;
    }

    public final String newPageContent(String name, String locale)
    {
        if (this.pageDb != null)
        {
            // Chinese pages are stored under a suffixed name: "home" with locale zh_CN reads
            // "home.zh_CN", and other locales use the bare name.
            if ("zh_CN".equals(locale))
                    name = name + ".zh_CN";
            return this.pageDb.newPageContent(name);
        }
        return null;
    }

    public final void savePage(String name, String content, int type, int data)
    {
        if (this.pageDb != null)
            this.pageDb.savePage(name, content, type, data);
    }

    public final void sendUpdateRequest()
    {
    }

    public final void setUpdateStatus(int status)
    {
        this.updateStatus = status;
        // Each registered controller is asked in turn under the list's lock. Status values other
        // than 2 only store the field.
        if (status == 2)
        {
            synchronized (WebController.instances)
            {
                for (int i = 0; i < WebController.instances.size(); ++i)
                {
                        WebController.instances.get(i).openInitUrlIfPossible();
                }
            }
        }
    }

    public final void setVersion(int version)
    {
        if (this.pageDb != null)
            this.pageDb.setVersion(version);
    }

    public final void updatePages(JsonArray arr)
    {
        try
        {
            // arr[1] is the new version and arr[2], when present, is the flat page array. An equal
            // version means nothing is done beyond the final status change.
            int version = arr.getInt(1);
            if ((this.pageDb != null) && (version != this.pageDb.getVersion()))
            {
                if (arr.length() > 2)
                {
                    // Entries come in groups of four: page, type, data, content
                    JsonArray pages = arr.optJSONArray(2);
                    this.pageDb.update("BEGIN TRANSACTION");
                    try
                    {
                        for (int j = 0; j < pages.length(); j += 4)
                        {
                            String page = pages.getString(j);
                            int type = pages.getInt(j + 1);
                            int data = pages.getInt(j + 2);
                            String content = pages.getString(j + 3);
                            // Types 1 and 2 are written as UTF-8 files into the web cache rather
                            // than into the database.
                            if ((type == 1) || (type == 2))
                                SocialManager.getInstance().getWebCache().saveCacheWebFile(page, StringUtils.utf8Bytes(content));
                            else
                                this.pageDb.savePage(page, content, type, data);
                        }
                    }
                    catch (Exception e)
                    {
                        Codec.Logger.w("Failed to update data: " + e, new Object[0]);
                        // Nothing is kept and the version stays, so the update comes again.
                        this.pageDb.update("ROLLBACK TRANSACTION");
                        throw e;
                    }
                    this.pageDb.update("END TRANSACTION");
                }
                // Reached only when no exception was thrown. With no page array the version is
                // still advanced.
                this.pageDb.setVersion(version);
            }
        }
        catch (Exception e)
        {
            Codec.Logger.w("Failed to update database: %s", new Object[] { e });
        }
        // Runs after success, failure or a skipped update alike, so waiting controllers are
        // notified however the update ended.
        setUpdateStatus(2);
    }
}
