package com.lorsato.utils.download;

/**
 * Jl文件保存{@link Exception}
 */
public class JlFileSaveException extends Exception {

    /**
     * 错误相关文件路径
     */
    private final String filePath;

    /**
     * 获取错误相关文件路径
     *
     * @return return
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * 创建对象
     *
     * @param filePath   filePath
     * @param cause cause
     */
    JlFileSaveException(final String filePath, final String cause) {
        // The message is the reason, a newline, then the file path.
        super(cause + "\n" + filePath);
        this.filePath = filePath;
    }

}
