package dlab.conten.export.mongo;

import com.mongodb.util.JSONCallback;

/**
 * Parses the objects written by {@link MongoExporter} back into BSON values. The exporter writes
 * strict JSON with the driver's JSONSerializers; the driver's JSONCallback already turns every
 * special field the stored nodes and GridFS files hold ($oid, $date, $binary, $uuid, $regex,
 * $timestamp, $numberLong, $numberDecimal) back into its type, so nothing is added here.
 */
public class CustomJSONCallback extends JSONCallback {
}
