/*
 * Downloads files over Retrofit into a local folder and deletes them again, through one shared
 * singleton that needs a Retrofit instance before any download. Each request resolves a target
 * File from an explicit name or from the URL's last path segment plus an optional suffix. If that
 * file already exists, it is either returned at once (when cache reuse is on) or deleted.
 * Otherwise the body is streamed to a temp file that is then renamed into place. Batch downloads
 * run concurrently, count successes for a listener, and split results into a file list and one
 * combined error.
 */
package com.lorsato.utils.download;

import android.text.TextUtils;
import android.util.SparseArray;

import com.lorsato.utils.data.ThrowableUtil;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

public class DownloadManager {

    /**
     * Published through double-checked locking in getInstance; volatile makes a fully built
     * instance visible to other threads.
     */
    private static volatile DownloadManager mInstance;
    /**
     * Null until setRetrofit runs, and every network download dereferences it, so setRetrofit must
     * come first.
     */
    private DownloadApi downloadApi;
    /**
     * Default folder, used whenever a call or model gives no save path.
     */
    private String saveFilePath;

    /**
     * Read buffer size for saveFile: 8192 bytes per chunk.
     */
    private static final int SEGMENT = 1024 * 8;
    /**
     * Appended to the target path to name the partial file while it is being written.
     */
    private static final String FILE_TEMP = ".temp";

    /**
     * 设置存放文件的文件夹路径
     */
    public DownloadManager setSaveAndCreateFilePath(String saveFilePath) {
        // Creating the folder here, with any missing parents, lets later File lookups point into
        // it; returning this allows chaining with setRetrofit.
        this.saveFilePath = saveFilePath;
        File file = new File(saveFilePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return this;
    }

    public DownloadManager setRetrofit(Retrofit retrofit) {
        // Retrofit builds the DownloadApi implementation; calling this again replaces the client
        // for all later downloads on the shared instance.
        this.downloadApi = retrofit.create(DownloadApi.class);
        return this;
    }

    public static DownloadManager getInstance() {
        // The first check skips locking once the instance exists; the second check, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (mInstance == null) {
            synchronized (DownloadManager.class) {
                if (mInstance == null) {
                    mInstance = new DownloadManager();
                }
            }
        }
        return mInstance;
    }

    public static DownloadManager getInstance(Retrofit retrofit) {
        // Reuses the singleton and swaps in this Retrofit on every call.
        return DownloadManager.getInstance().setRetrofit(retrofit);
    }

    public Observable<File> downloadFile(final String fileUrl) {
        // Uses the default folder and returns an already downloaded file when one is present.
        return downloadFile(fileUrl, saveFilePath, true);
    }

    /**
     *
     * @param fileUrl
     * @param isGetCacheFile    是否获取已存在的文件
     * @return
     */
    public Observable<File> downloadFile(final String fileUrl, boolean isGetCacheFile) {
        return downloadFile(fileUrl, saveFilePath, isGetCacheFile);
    }

    @Deprecated
    public Observable<File> downloadFile(final String fileUrl, final String saveFilePath, final boolean isGetCacheFile) {
        // Packs the arguments into a JlDownload built through its builder and hands the work to
        // that object's downloadFile.
        return JlDownload.newBuilder()
                .setGetCacheFile(isGetCacheFile)
                .setSaveFilePath(saveFilePath)
                .setFileUrl(fileUrl)
                .build().downloadFile();
    }

    public Observable<File> downloadFile(final JlDownload model) {
        String fileUrl = model.getFileUrl();
        // An empty or null model path falls back to the default folder.
        String savePath = !TextUtils.isEmpty(model.getSaveFilePath()) ? model.getSaveFilePath() : this.saveFilePath;
        boolean isGetCacheFile = model.isGetCacheFile();
        // This path always names the file from the URL plus suffix; the model's save file name is
        // not consulted here.
        final File file = getFileFromFileUrl(fileUrl, savePath, model.getFileSuffix());
        // An existing file is either returned as-is with no request, or deleted so the fresh
        // download can take its place.
        if (file.exists()) {
            if (isGetCacheFile)
                return Observable.just(file);
            else
                deleteFile(file);
        }
        // Errors from the request or from saveFile reach the subscriber through onError, since
        // nothing here converts them.
        return downloadApi.downloadFile(fileUrl)
                .subscribeOn(Schedulers.io())
                .map(responseBody -> saveFile(responseBody, file.getAbsolutePath()));
    }

    public Single<File> rxDownloadFile(final JlDownload model) {
        String fileUrl = model.getFileUrl();
        // An empty model path falls back to the default folder.
        String savePath = model.getSaveFilePath();
        if (TextUtils.isEmpty(savePath))
            savePath = this.saveFilePath;
        boolean isGetCacheFile = model.isGetCacheFile();
        File file = null;
        // A set save file name wins; otherwise the name comes from the URL plus the model's
        // suffix.
        String fileName = model.getSaveFileName();
        if (TextUtils.isEmpty(fileName))
            file = getFileFromFileUrl(fileUrl, savePath, model.getFileSuffix());
        else
            file = getFile(fileName, savePath);
        if (file.exists()) {
            if (isGetCacheFile)
                return Single.just(file);
            else
                deleteFile(file);
        }
        // The inner download carries failures inside its result instead of erroring, so this map
        // turns them back into errors. The Single then fails with the result's exception, or with
        // a new JlDownloadException for the URL when none was kept.
        return downloadFile(fileUrl, file)
                .map(jlDownloadResult -> {
                    if (jlDownloadResult.isSuccess()) {
                        return jlDownloadResult.getFile();
                    }
                    if (jlDownloadResult.getException() != null)
                        throw jlDownloadResult.getException();
                    throw JlDownloadException.build(model.getFileUrl(), null);
                });
    }

    public Disposable downloadFiles(final JlDownload model,
                                    final Consumer<List<File>> successConsume, Consumer<Throwable> failConsume) {
        List<String> fileUrlList = model.getFileUrlList();
        // A null list counts as zero items; this count is the total reported to the progress
        // listener.
        int size = fileUrlList == null ? 0 : fileUrlList.size();
        // Shared by all concurrent downloads of this batch, so its increments must be atomic.
        AtomicInteger completedCount = new AtomicInteger();
        String savePath = !TextUtils.isEmpty(model.getSaveFilePath()) ? model.getSaveFilePath() : this.saveFilePath;
        boolean isGetCacheFile = model.isGetCacheFile();
        int total = size;
        // An empty or null list becomes an error, which reaches failConsume once the path check
        // passes.
        Observable<String> observable = fileUrlList == null || fileUrlList.isEmpty() ?
                Observable.error(new IllegalArgumentException("fileUrlList must not be null or empty")) :
                Observable.fromIterable(fileUrlList);
        // The path check runs first and creates the folder if needed; andThen starts the URL
        // stream only after it completes, so an invalid path fails the batch before any request.
        // flatMapSingle subscribes to every download at once, so they run concurrently and toList
        // gathers results in completion order, not list order.
        return Completable.fromAction(() -> checkSaveFilePathValid(savePath))
                .andThen(observable)
                .flatMapSingle(fileUrl -> getFileSource(fileUrl, model.getSaveFileName(), savePath, model.getFileSuffix(), isGetCacheFile)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSuccess(jlDownloadResult -> {
                            // Runs on the main thread for each result; only successes, cached ones
                            // included, advance the count. For example, 2 of 3 URLs succeeding
                            // reports (3,1) and then (3,2).
                            JlDownloadFilesListener listener = model.getDownloadFilesListener();
                            if (listener != null && jlDownloadResult.isSuccess())
                                listener.updateDownloadCompletedCount(total, completedCount.incrementAndGet());
                        }))
                .toList()
                .map(this::getJlDownloadFilesResult)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(jlDownloadFilesResult -> {
                    // A partly failed batch calls both consumers: successConsume first with the
                    // files that arrived, then failConsume with the combined error. failConsume is
                    // also the error handler for the path check and the empty-list case.
                    List<File> fileList = jlDownloadFilesResult.files;
                    Throwable throwable = jlDownloadFilesResult.throwable;
                    if (fileList != null && !fileList.isEmpty())
                        successConsume.accept(fileList);
                    if (throwable != null)
                        failConsume.accept(throwable);
                }, failConsume);
    }

    /**
     * Both lists are created lazily, so each stays null when no result falls on its side. For
     * three results with two successes and one failure, files holds two entries and the returned
     * Throwable carries one suppressed failure.
     */
    private JlDownloadFilesResult getJlDownloadFilesResult(List<JlDownloadResult> results) {
        List<File> fileList = null;
        List<Throwable> throwableList = null;
        for (JlDownloadResult jlDownloadResult : results) {
            if (jlDownloadResult.isSuccess()) {
                if (fileList == null)
                    fileList = new ArrayList<>();
                fileList.add(jlDownloadResult.getFile());
            } else {
                if (throwableList == null)
                    throwableList = new ArrayList<>();
                throwableList.add(jlDownloadResult.getException());
            }
        }
        Throwable throwable = null;
        if (throwableList != null) {
            // A message-less Throwable serves only as a container; each individual failure is
            // attached as suppressed and keeps its own stack trace.
            throwable = new Throwable();
            for (Throwable failure : throwableList) {
                throwable.addSuppressed(failure);
            }
        }
        return new JlDownloadFilesResult(fileList, throwable);
    }

    /**
     * Follows the same naming and cache rules as rxDownloadFile, but returns a result object
     * instead of failing, as the batch path needs.
     */
    private Single<JlDownloadResult> getFileSource(String fileUrl, String saveFileName, String savePath,
                                                   String fileSuffix, boolean isGetCacheFile) {
        File file;
        if (TextUtils.isEmpty(saveFileName))
            file = getFileFromFileUrl(fileUrl, savePath, fileSuffix);
        else
            file = getFile(saveFileName, savePath);
        if (file.exists()) {
            // A cache hit is wrapped as a success and counts toward the listener like a real
            // download.
            if (isGetCacheFile)
                return Single.just(JlDownloadResult.success(file));
            else
                deleteFile(file);
        }
        return downloadFile(fileUrl, file);
    }

    private Single<JlDownloadResult> downloadFile(String fileUrl, File file) {
        // onErrorReturn catches both request errors and saveFile errors thrown inside map, and
        // wraps the cause with the URL in a JlDownloadException inside a failed result. This
        // Single therefore does not signal onError for those failures.
        return downloadApi.downloadFileSingle(fileUrl)
                .subscribeOn(Schedulers.io())
                .map(responseBody -> {
                    File saveFile = saveFile(responseBody, file.getAbsolutePath());
                    return JlDownloadResult.success(saveFile);
                })
                .onErrorReturn(throwable ->
                        JlDownloadResult.failed(JlDownloadException.build(fileUrl, throwable)));
    }

    public Disposable downloadFile(String fileUrl, final Consumer<File> successConsume,
                                   final Consumer<Throwable> failConsume) {
        // Default folder, no explicit name, and cache reuse on.
        return downloadFile(fileUrl, saveFilePath, "", true, successConsume, failConsume);
    }

    public Disposable downloadFile(String fileUrl, String saveFilePath, final Consumer<File> successConsume,
                                   final Consumer<Throwable> failConsume) {
        return downloadFile(fileUrl, saveFilePath, "", true, successConsume, failConsume);
    }

    public Disposable downloadFile(String fileUrl, String saveFilePath, boolean isGetCacheFile,
                                   final Consumer<File> successConsume, final Consumer<Throwable> failConsume) {
        return downloadFile(fileUrl, saveFilePath, "", isGetCacheFile, successConsume, failConsume);
    }

    @Deprecated
    public Disposable downloadFile(String fileUrl, String saveFilePath, String saveFileName, boolean isGetCacheFile,
                                   final Consumer<File> successConsume, final Consumer<Throwable> failConsume) {
        // The arguments become a JlDownload whose own downloadFile receives both consumers.
        return JlDownload.newBuilder()
                .setFileUrl(fileUrl)
                .setSaveFilePath(saveFilePath)
                .setGetCacheFile(isGetCacheFile)
                .setSaveFileName(saveFileName)
                .build().downloadFile(successConsume, failConsume);
    }

    public Disposable downloadFile(JlDownload model, final Consumer<File> successConsume,
                                   final Consumer<Throwable> failConsume) {
        // Results come back on the main thread; the BiConsumer gets either a file or a throwable,
        // so a null file means failure.
        return rxDownloadFile(model)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((file, throwable) -> {
                    if (file != null)
                        successConsume.accept(file);
                    else
                        failConsume.accept(throwable);
                });
    }

    public Disposable downloadFiles(List<String> fileUrlList, final Consumer<List<File>> successConsume, final Consumer<Throwable> failConsume) {
        // Default folder with cache reuse on.
        return downloadFiles(fileUrlList, saveFilePath, true, successConsume, failConsume);
    }

    public Disposable downloadFiles(List<String> fileUrlList, String saveFilePath, final Consumer<List<File>> successConsume, final Consumer<Throwable> failConsume) {
        return downloadFiles(fileUrlList, saveFilePath, true, successConsume, failConsume);
    }

    @Deprecated
    public Disposable downloadFiles(List<String> fileUrlList, String saveFilePath, boolean isGetCacheFile, final Consumer<List<File>> successConsume, final Consumer<Throwable> failConsume) {
        // The arguments become a JlDownload holding the URL list, whose downloadFiles receives the
        // consumers.
        return JlDownload.newBuilder()
                .setFileUrlList(fileUrlList)
                .setSaveFilePath(saveFilePath)
                .setGetCacheFile(isGetCacheFile)
                .build().downloadFiles(successConsume, failConsume);
    }

    private boolean downloadFinish(SparseArray<String> downloadFailFileUrl,
                                   SparseArray<File> downloadSuccessFileList,
                                   Consumer<List<File>> successConsume, Consumer<Throwable> failConsume,
                                   int size) throws Exception {
        int failSize = downloadFailFileUrl.size();
        int successSize = downloadSuccessFileList.size();
        if (failSize + successSize == size) {
            successConsume.accept(getFileList(downloadSuccessFileList, size));
            if (failSize > 0) {
                StringBuilder message = new StringBuilder("file download failed size:")
                        .append(failSize);
                for (int i = 0; i < failSize; i++) {
                    int key = downloadFailFileUrl.keyAt(i);
                    message.append("\n")
                            .append(downloadFailFileUrl.get(key));
                }
                Throwable throwable = new Throwable(message.toString());
                failConsume.accept(throwable);
            }
            return true;
        }
        return false;
    }

    private List<File> getFileList(SparseArray<File> downloadSuccessFileList, int size) {
        List<File> fileList = new ArrayList<>();
        for (int i = 0;i < size; i++) {
            if (downloadSuccessFileList.get(i) != null)
                fileList.add(downloadSuccessFileList.get(i));
        }
        return fileList;
    }

    @Deprecated
    public Disposable deleteFile(String fileUrl, String saveFilePath, boolean switchMainThread,
                                 final Consumer<Boolean> next, final Consumer<Throwable> failConsume) {
        // Builds a JlDownload carrying the thread flag, URL and folder, then delegates the
        // deletion to it.
        return JlDownload.newBuilder()
                .setDeleteSwitchMainThread(switchMainThread)
                .setFileUrl(fileUrl)
                .setSaveFilePath(saveFilePath)
                .build()
                .deleteFile(next, failConsume);
    }

    public Disposable deleteFile(JlDownload model, final Consumer<Boolean> next,
                                 final Consumer<Throwable> failConsume) {
        String fileUrl = model.getFileUrl();
        // An empty model path falls back to the default folder.
        String savePath = TextUtils.isEmpty(model.getSaveFilePath()) ? this.saveFilePath : model.getSaveFilePath();
        String fileSuffix = model.getFileSuffix();
        // fromCallable defers the path check and the deletion until subscription; with no
        // subscribeOn, both run synchronously on the thread that calls this method.
        Single<Boolean> observable = Single.fromCallable(() -> {
            checkSaveFilePathValid(savePath);
            return deleteFile(fileUrl, model.getSaveFileName(), savePath, fileSuffix);
        });
        // Only the delivery of the result moves to the main thread; the deletion itself stays on
        // the calling thread.
        if (model.isDeleteSwitchMainThread())
            observable = observable.observeOn(AndroidSchedulers.mainThread());
        // A failed path check arrives as throwable; otherwise next learns whether the file was
        // found and deleted.
        return observable.subscribe((aBoolean, throwable) -> {
            if (throwable != null)
                failConsume.accept(throwable);
            else
                next.accept(aBoolean);
        });
    }

    /**
     * Resolves the same file a download would use, so the names match; a missing file yields false
     * rather than an error.
     */
    private boolean deleteFile(String fileUrl, String saveFileName, String saveFilePath, String fileSuffix) {
        File file = null;
        if (TextUtils.isEmpty(saveFileName))
            file = getFileFromFileUrl(fileUrl, saveFilePath, fileSuffix);
        else
            file = getFile(saveFileName, saveFilePath);
        if (file.exists())
            return file.delete();
        else
            return false;
    }

    public Disposable deleteFileList(List<String> fileUrlList) {
        // Default folder, results kept on the calling thread, and both outcomes discarded.
        return deleteFileList(fileUrlList, saveFilePath, false, array -> {}, throwable -> {});
    }

    public Disposable deleteFileList(List<String> fileUrlList, String saveFilePath) {
        return deleteFileList(fileUrlList, saveFilePath, false, array -> {}, throwable -> {});
    }

    @Deprecated
    public Disposable deleteFileList(List<String> fileUrlList, String saveFilePath, boolean switchMainThread,
                                     final Consumer<SparseArray<Boolean>> successConsume, final Consumer<Throwable> failConsume) {
        return JlDownload.newBuilder()
                .setDeleteSwitchMainThread(switchMainThread)
                .setFileUrlList(fileUrlList)
                .setSaveFilePath(saveFilePath)
                .build().deleteFileList(successConsume, failConsume);
    }

    public Disposable deleteFileList(JlDownload model,
                                     final Consumer<SparseArray<Boolean>> successConsume, final Consumer<Throwable> failConsume) {
        Single<SparseArray<Boolean>> booleanObservable = Single.fromCallable(() -> {
            String savePath = TextUtils.isEmpty(model.getSaveFilePath()) ? saveFilePath : model.getSaveFilePath();
            checkSaveFilePathValid(savePath);
            String fileSuffix = model.getFileSuffix();
            // A null list is treated as empty, which gives an empty result array.
            List<String> fileUrlList = model.getFileUrlList() != null ? model.getFileUrlList() : new ArrayList<>();
            SparseArray<Boolean> array = new SparseArray<>();
            // Each result is keyed by the URL's list index; for example, index 2 maps to false
            // when that file was absent. The model's save file name, when set, is applied to every
            // entry.
            for (int i = 0;i < fileUrlList.size(); i++) {
                String fileUrl = fileUrlList.get(i);
                boolean result = deleteFile(fileUrl, model.getSaveFileName(), savePath, fileSuffix);
                array.put(i, result);
            }
            return array;
        });
        if (model.isDeleteSwitchMainThread())
            booleanObservable = booleanObservable.observeOn(AndroidSchedulers.mainThread());
        // Results move to the main thread only when the model asks for it; a null array means the
        // callable threw, for example in the path check.
        return booleanObservable.subscribe((booleanSparseArray, throwable) -> {
            if (booleanSparseArray != null)
                successConsume.accept(booleanSparseArray);
            else
                failConsume.accept(throwable);
        });
    }

    private boolean deleteFileFinish(SparseArray<Boolean> deleteResults,
                                     SparseArray<Throwable> deleteFailures,
                                     Consumer<SparseArray<Boolean>> successConsume, Consumer<Throwable> failConsume,
                                     int size) throws Exception {
        int failSize = deleteFailures.size();
        int successSize = deleteResults.size();
        if (failSize + successSize == size) {
            successConsume.accept(deleteResults);
            if (failSize > 0) {
                StringBuilder message = new StringBuilder("delete file failed size:")
                        .append(failSize);
                for (int i = 0; i < failSize; i++) {
                    int key = deleteFailures.keyAt(i);
                    message.append("\n")
                            .append(ThrowableUtil.getThrowableStackTrace(deleteFailures.get(key)));
                }
                Throwable throwable = new Throwable(message.toString());
                failConsume.accept(throwable);
            }
            return true;
        }
        return false;
    }

    /**
     * A null path is rejected; otherwise the folder is created if missing, and an
     * IllegalAccessException reports that this creation failed.
     */
    private void checkSaveFilePathValid(String savePath) throws IllegalArgumentException, IllegalAccessException {
        if (savePath == null)
            throw new IllegalArgumentException("save file path is null");
        if (!isPathExist(savePath)) {
            throw new IllegalAccessException("save file path does not exist，please check " + savePath);
        }
    }

    /**
     * True when the path already exists, whatever its type, or when mkdirs manages to create it
     * along with its parents.
     */
    private static boolean isPathExist(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }

    /**
     * Creates missing parent folders as a side effect but never the file itself, so exists() on
     * the result tells whether the file was saved earlier.
     */
    public File getFile(String fileName, String savePath) {
        File parentFile = new File(savePath);
        if (!parentFile.exists())
            parentFile.mkdirs();
        return new File(parentFile, fileName);
    }

    public File getFileFromFileUrl(String fileUrl, String savePath, String suffix) {
        // The suffix is appended to the URL-derived name; for example, name b with suffix .jpg
        // gives b.jpg.
        String fileName = getFileNameFromUrl(fileUrl);
        if (!TextUtils.isEmpty(suffix))
            fileName += suffix;
        return getFile(fileName, savePath);
    }

    public static String getFileNameFromUrl(String fileUrl) {
        // Query text is cut only when '?' is past the first character; a '?' at index 0 stays.
        int i = fileUrl.lastIndexOf("?");
        if (i > 0) {
            fileUrl = fileUrl.substring(0, i);
        }
        int lastSlashIndex = fileUrl.lastIndexOf("/");
        int lastExclamationIndex = fileUrl.lastIndexOf("!");
        // A '!' after the last slash ends the name. For h/a/b.png!thumb?x=1 the query is removed
        // first, then the name is b.png. With no '!' after the slash the name runs to the end, so
        // h/a/ yields an empty string.
        int endIndex = lastExclamationIndex <= lastSlashIndex ? fileUrl.length() : lastExclamationIndex;
        return fileUrl.substring(lastSlashIndex + 1, endIndex);
    }

    private File saveFile(ResponseBody body, String localUrl) throws IOException, JlFileSaveException {
        // Partial data lives at the target path plus .temp, so bytes reach the real name only
        // through the rename after the copy.
        File tempFile = new File(localUrl + FILE_TEMP);
        File localFile = new File(localUrl);
        // write into a temp file first, then rename it to the target file
        try (InputStream inputStream = body.byteStream();
             FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
            byte[] buf = new byte[SEGMENT];
            int length;
            // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
            while ((length = inputStream.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, length);
            }
            fileOutputStream.flush();
        } catch (Exception e) {
            // On any read or write failure the temp file is removed before the exception
            // propagates; try-with-resources has already closed both streams by this point.
            deleteFile(tempFile);
            throw e;
        } finally {
            // Because the catch removes the temp file, this rename normally happens only after a
            // complete copy.
            if (tempFile.exists())
                tempFile.renameTo(localFile);
        }
        // If the rename did not produce the target file, a JlFileSaveException is thrown.
        if (!localFile.exists())
            throw new JlFileSaveException(localUrl, "save file fail");
        return localFile;
    }

    /**
     * Exceptions from delete, such as a SecurityException, are printed and reported as false, so
     * callers only ever see a boolean.
     */
    public static boolean deleteFile(File file) {
        try {
            return file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
