/*
 * Stand-in for JPedal's PdfAnnots, on Apache PDFBox: the annotations of one decoded page, by
 * index, with only the members that the viewer calls.
 */
package org.jpedal.objects;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

public class PdfAnnots {
  private final List<PDAnnotation> annotations;

  public PdfAnnots(List<PDAnnotation> annotations) {
    this.annotations = annotations;
  }

  public String getAnnotSubType(int i) {
    return annotations.get(i).getSubtype();
  }

  /** A text or name entry of the annotation, such as T or Contents; null when it has none. */
  public String getField(int i, String key) {
    return annotations.get(i).getCOSObject().getString(key);
  }

  /**
   * The annotation's dictionary as a Map: names without the slash as keys, nested dictionaries as
   * Maps, a stream as a Map that also holds its decoded bytes, if any, under "DecodedStream".
   */
  public Map getAnnotRawData(int i) {
    Set<COSBase> met = new HashSet<>();
    return (Map) toJava(annotations.get(i).getCOSObject(), met);
  }

  /**
   * An indirect object is followed once; a page, or an object met before, stays a reference
   * "n g R", so that the links between pages and annotations don't loop.
   */
  private Object toJava(COSBase value, Set<COSBase> met) {
    if (value instanceof COSObject) {
      COSObject reference = (COSObject) value;
      COSBase target = reference.getObject();
      if (target instanceof COSDictionary
          && (COSName.PAGE.equals(((COSDictionary) target).getCOSName(COSName.TYPE)) || met.contains(target))) {
        return reference.getKey().getNumber() + " " + reference.getKey().getGeneration() + " R";
      }
      value = target;
    }
    if (value instanceof COSDictionary) {
      met.add(value);
      Map<String, Object> map = new LinkedHashMap<>();
      for (Map.Entry<COSName, COSBase> entry : ((COSDictionary) value).entrySet()) {
        map.put(entry.getKey().getName(), toJava(entry.getValue(), met));
      }
      if (value instanceof COSStream) {
        // left out when the stream holds no data or can't be decoded
        try (InputStream in = ((COSStream) value).createInputStream()) {
          byte[] data = in.readAllBytes();
          if (data.length > 0) {
            map.put("DecodedStream", data);
          }
        } catch (IOException e) {
        }
      }
      return map;
    }
    if (value instanceof COSArray) {
      List<Object> list = new ArrayList<>();
      for (COSBase item : (COSArray) value) {
        list.add(toJava(item, met));
      }
      return list;
    }
    if (value instanceof COSName) {
      return ((COSName) value).getName();
    }
    if (value instanceof COSString) {
      return ((COSString) value).getString();
    }
    if (value instanceof COSInteger) {
      return ((COSInteger) value).intValue();
    }
    if (value instanceof COSNumber) {
      return ((COSNumber) value).floatValue();
    }
    if (value instanceof COSBoolean) {
      return ((COSBoolean) value).getValue();
    }
    return null;
  }
}
