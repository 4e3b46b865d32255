/*
 * Encodes a string into bytes of a named character set, logging success; any failure becomes a
 * logged EBServiceException with a localized message and the original cause.
 */
package kd.ebg.aqap.banks.nbcb.dc.service.util;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;

public class EncodingUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(EncodingUtil.class);

    /**
     * @Description : 将string转成字节数据，以Encoding的方式编码
     * @Param : [string, encoding]
     * @Return : byte[] {@link byte[]} 字节
     */
    public static byte[] encode(String string, String encoding) throws EBServiceException {
        // This empty default is never returned, because every failure path below throws.
        byte[] bytes = new byte[0];
        try {
            // An unknown charset name or a null string both throw here and land in the catch
            // below.
            bytes = string.getBytes(encoding);
            logger.info("编号成" + encoding + "字符集类型字节成功");
        } catch (Exception e) {
            //编码成%1$s字符集类型字节失败：%2$s。
            EBServiceException ebServiceException = EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString(
                    "编码成%1$s字符集类型字节失败：%2$s。", "EncodingUtil_5", "ebg-aqap-banks-nbcb-dc"), encoding, e.getMessage()), e);
            // Logged before rethrowing, so the failure is recorded even if a caller swallows it.
            logger.error("", ebServiceException);
            throw ebServiceException;
        }
        return bytes;
    }
}
