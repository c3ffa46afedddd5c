/*
 * FreeMarker directive that encodes its 'text' parameter as a QR code and writes it to the
 * template output as a PNG data URI, which can go in an image source attribute. Optional
 * parameters set the error correction level, border, pixel scale and allowed version range. Each
 * one is read only when present and must be a string or number model of the expected type;
 * otherwise a TemplateException naming that parameter is raised. The body and loop variables are
 * not used.
 */
package com.branolio.common.fileformat;

import freemarker.core.Environment;
import freemarker.template.SimpleNumber;
import freemarker.template.SimpleScalar;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import io.nayuki.qrcodegen.QrCode;
import io.nayuki.qrcodegen.QrCode.Ecc;
import io.nayuki.qrcodegen.QrSegment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;

public class QrCodeDirective implements TemplateDirectiveModel {

    @Override
    public void execute(Environment env, @SuppressWarnings("rawtypes") Map params, TemplateModel[] loopVars,
                        TemplateDirectiveBody body) throws TemplateException {

        String data = "";

        if (params.containsKey("text")) {

            Object text = params.get("text");
            try {

                // A non-scalar value fails the cast and a null value fails on getAsString; both
                // end in the TemplateException below.
                data = ((SimpleScalar) text).getAsString();
            } catch (Exception ex) {

                throw new TemplateException("QRCode: Illegal value '" + text + "' for parameter 'text'.", env);
            }
        } else {

            throw new TemplateException("QRCode: The 'text' parameter is mandatory as it specifies the encoded text.", env);
        }

        Ecc errCorLvl = Ecc.MEDIUM;
        if (params.containsKey("error_correction_level")) {

            Object errCorLvlStr = params.get("error_correction_level");
            try {

                // Case is ignored, so 'low' selects Ecc.LOW; any name outside the enum makes
                // valueOf throw.
                String str = ((SimpleScalar) errCorLvlStr).getAsString().toUpperCase();
                errCorLvl = Ecc.valueOf(str);
            } catch (Exception ex) {

                throw new TemplateException("QRCode: Illegal value '" + errCorLvlStr
                        + "' for parameter 'error_correction_level'. Allowed values: " + Arrays.toString(Ecc.values()), env);
            }
        }

        int border = 10;
        if (params.containsKey("border")) {

            Object borderObj = params.get("border");
            try {

                // intValue truncates a fractional value, so 4.7 becomes 4; the same holds for
                // scale and the version bounds.
                border = ((SimpleNumber) borderObj).getAsNumber().intValue();
            } catch (Exception ex) {

                throw new TemplateException("QRCode: Illegal value '" + borderObj +
                        "' for parameter 'border'. Must be an integer (e.g. 10).", env);
            }
        }

        int scale = 4;
        if (params.containsKey("scale")) {

            Object scaleObj = params.get("scale");
            try {

                scale = ((SimpleNumber) scaleObj).getAsNumber().intValue();
            } catch (Exception ex) {

                throw new TemplateException("QRCode: Illegal value '" + scaleObj +
                        "' for parameter 'scale'. Must be an integer (e.g. 4).", env);
            }
        }

        int minVersion = 1;
        if (params.containsKey("min_version")) {

            Object minVersionObj = params.get("min_version");
            try {

                minVersion = ((SimpleNumber) minVersionObj).getAsNumber().intValue();
            } catch (Exception ex) {

                throw new TemplateException("QRCode: Illegal value '" + minVersionObj +
                        "' for parameter 'min_version'. Must be an integer (e.g. 1).", env);
            }
        }

        int maxVersion = 40;
        if (params.containsKey("max_version")) {

            Object maxVersionObj = params.get("max_version");
            try {

                maxVersion = ((SimpleNumber) maxVersionObj).getAsNumber().intValue();
            } catch (Exception ex) {

                throw new TemplateException("QRCode: Illegal value '" + maxVersionObj +
                        "' for parameter 'max_version'. Must be an integer (e.g. 40).", env);
            }
        }

        try {

            List<QrSegment> qrSegments = QrSegment.makeSegments(data);
            // Mask -1 lets the library choose the mask. True lets it raise the error correction
            // level above the requested one when that needs no larger version. Data too long for
            // maxVersion makes encoding throw.
            QrCode qr = QrCode.encodeSegments(qrSegments, errCorLvl, minVersion, maxVersion, -1, true);

            // Each module becomes scale by scale pixels, with border modules of margin on every
            // side. A version 1 code (21 modules) at the defaults is therefore (21 + 20) * 4 = 164
            // pixels square.
            BufferedImage img = qr.toImage(scale, border);

            ByteArrayOutputStream baOut = new ByteArrayOutputStream();
            ImageIO.write(img, "png", baOut);

            byte[] imageInByteArray = baOut.toByteArray();
            String b64img = Base64.encodeBase64String(imageInByteArray);

            String result = "data:image/png;base64," + b64img;
            env.getOut().write(result);
        } catch (Exception ex) {

            ex.printStackTrace();
            StringBuffer b = new StringBuffer();
            b.append(ex.getMessage());
            // Any failure in encoding or image writing is rethrown with only its message; a null
            // message is appended as the text null.
            throw new TemplateException(b.toString().trim(), env);
        }
    }
}
