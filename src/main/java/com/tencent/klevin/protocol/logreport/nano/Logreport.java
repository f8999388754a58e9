/*
 * Defines the javanano messages of a log upload: SDKReportLogCgiReqComp carries repeated MsgItem
 * records plus a Sspservice.App, and SDKReportLogCgiRspComp is the reply. The constructor of each
 * class calls clear() to set non-null defaults. writeTo emits only fields that differ from those
 * defaults, in field-number order, and computeSerializedSize adds up exactly the same fields.
 * mergeFrom reads tag after tag until tag 0 or an end-group, skipping unknown fields, and
 * parseFrom wraps it for a whole byte array. The size and write methods must stay in step, because
 * the output buffer is sized from computeSerializedSize.
 */
package com.tencent.klevin.protocol.logreport.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;

import java.io.IOException;

/**
 * Messages of the log upload, in the javanano style: public fields, writeTo,
 * computeSerializedSize, mergeFrom and parseFrom.
 */
public interface Logreport {

    /** One log record. */
    final class MsgItem extends MessageNano {
        /**
         * Created on the first emptyArray() call and then reused; SDKReportLogCgiReqComp.clear()
         * installs it as the empty record list.
         */
        private static volatile MsgItem[] emptyArray;

        public String module;
        public String requestId;
        public String cmd;
        public String resultCode;
        public String errMsg;
        public String param;
        public int logLevel;
        public String message;
        public long msgTimestamp;
        public String reportState;
        public Sspservice.Position positions;
        public int costTime;

        public static MsgItem[] emptyArray() {
            if (emptyArray == null) {
                emptyArray = new MsgItem[0];
            }
            return emptyArray;
        }

        public MsgItem() {
            clear();
        }

        /**
         * Resets each field to the value writeTo treats as absent, and cachedSize to -1 so sizes
         * are recomputed; the constructor relies on this to make every string non-null.
         */
        public MsgItem clear() {
            module = "";
            requestId = "";
            cmd = "";
            resultCode = "";
            errMsg = "";
            param = "";
            logLevel = 0;
            message = "";
            msgTimestamp = 0L;
            reportState = "";
            positions = null;
            costTime = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Each field is written only when it differs from its clear() value, so an empty
            // string and an unset field look the same on the wire. String fields must be non-null
            // here, since equals is called on them.
            if (!module.equals("")) {
                output.writeString(1, module);
            }
            if (!requestId.equals("")) {
                output.writeString(2, requestId);
            }
            if (!cmd.equals("")) {
                output.writeString(3, cmd);
            }
            if (!resultCode.equals("")) {
                output.writeString(4, resultCode);
            }
            if (!errMsg.equals("")) {
                output.writeString(5, errMsg);
            }
            if (!param.equals("")) {
                output.writeString(6, param);
            }
            if (logLevel != 0) {
                // A negative level is sign-extended: writeInt32(-1) takes a 10-byte varint, 11
                // bytes with the tag.
                output.writeInt32(7, logLevel);
            }
            if (!message.equals("")) {
                output.writeString(8, message);
            }
            if (msgTimestamp != 0L) {
                // Varint-encoded: 1000 takes 2 bytes after the one-byte tag 72.
                output.writeInt64(9, msgTimestamp);
            }
            if (!reportState.equals("")) {
                output.writeString(10, reportState);
            }
            if (positions != null) {
                // writeMessage prefixes the Position's cached size, so the Position must not
                // change between the size pass and this write.
                output.writeMessage(11, positions);
            }
            if (costTime != 0) {
                output.writeInt32(12, costTime);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Must test exactly the conditions writeTo tests; otherwise the buffer sized from this
            // total no longer matches the bytes written. Example: only module "ad" set gives 1 tag
            // byte + 1 length byte + 2 = 4 bytes.
            int size = super.computeSerializedSize();
            if (!module.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, module);
            }
            if (!requestId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, requestId);
            }
            if (!cmd.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, cmd);
            }
            if (!resultCode.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, resultCode);
            }
            if (!errMsg.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, errMsg);
            }
            if (!param.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, param);
            }
            if (logLevel != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(7, logLevel);
            }
            if (!message.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(8, message);
            }
            if (msgTimestamp != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(9, msgTimestamp);
            }
            if (!reportState.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(10, reportState);
            }
            if (positions != null) {
                // Asks the Position for its serialized size, which it caches for the later
                // writeMessage.
                size += CodedOutputByteBufferNano.computeMessageSize(11, positions);
            }
            if (costTime != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(12, costTime);
            }
            return size;
        }

        @Override
        public MsgItem mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Each tag is field number << 3 | wire type: 10 is field 1 length-delimited, 56
                // field 7 varint, 72 field 9 varint and 96 field 12 varint, while 0 means the
                // input is used up.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        // Strings and numbers overwrite, so a field repeated on the wire keeps its
                        // last value.
                        module = input.readString();
                        break;
                    case 18:
                        requestId = input.readString();
                        break;
                    case 26:
                        cmd = input.readString();
                        break;
                    case 34:
                        resultCode = input.readString();
                        break;
                    case 42:
                        errMsg = input.readString();
                        break;
                    case 50:
                        param = input.readString();
                        break;
                    case 56:
                        logLevel = input.readInt32();
                        break;
                    case 66:
                        message = input.readString();
                        break;
                    case 72:
                        msgTimestamp = input.readInt64();
                        break;
                    case 82:
                        reportState = input.readString();
                        break;
                    case 90:
                        // Created only when absent, so a second field-11 entry merges into the
                        // first Position rather than replacing it.
                        if (positions == null) {
                            positions = new Sspservice.Position();
                        }
                        input.readMessage(positions);
                        break;
                    case 96:
                        costTime = input.readInt32();
                        break;
                    default:
                        // Unknown fields are skipped; parseUnknownField returns false on an
                        // end-group tag, which ends this message.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static MsgItem parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            // Starts from a fresh instance; truncated or malformed bytes raise
            // InvalidProtocolBufferNanoException.
            return MessageNano.mergeFrom(new MsgItem(), data);
        }
    }

    /** A log upload: business id, environment ("dev"/"prod"), records, app, signed ticket, timestamp (µs). */
    final class SDKReportLogCgiReqComp extends MessageNano {
        public String bizId;
        public String env;
        public MsgItem[] msg;
        public Sspservice.App app;
        public String sdkTicket;
        /**
         * Kept as a string, so the empty-string test decides whether it is sent.
         */
        public String timestamp;

        public SDKReportLogCgiReqComp() {
            clear();
        }

        public SDKReportLogCgiReqComp clear() {
            bizId = "";
            env = "";
            // Starts as the shared empty array rather than null, though writeTo and mergeFrom
            // still accept null.
            msg = MsgItem.emptyArray();
            app = null;
            sdkTicket = "";
            timestamp = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!bizId.equals("")) {
                output.writeString(1, bizId);
            }
            if (!env.equals("")) {
                output.writeString(2, env);
            }
            // Each non-null record becomes its own tag-26 entry; null slots are skipped, so the
            // reader sees fewer records than array slots.
            if (msg != null) {
                for (MsgItem element : msg) {
                    if (element != null) {
                        output.writeMessage(3, element);
                    }
                }
            }
            if (app != null) {
                output.writeMessage(4, app);
            }
            if (!sdkTicket.equals("")) {
                output.writeString(5, sdkTicket);
            }
            if (!timestamp.equals("")) {
                output.writeString(6, timestamp);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!bizId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, bizId);
            }
            if (!env.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, env);
            }
            if (msg != null) {
                for (MsgItem element : msg) {
                    if (element != null) {
                        // Same null skipping as writeTo, each record adding a tag byte, its length
                        // prefix and its body: a 40-byte record costs 1 + 1 + 40 = 42.
                        size += CodedOutputByteBufferNano.computeMessageSize(3, element);
                    }
                }
            }
            if (app != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(4, app);
            }
            if (!sdkTicket.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, sdkTicket);
            }
            if (!timestamp.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, timestamp);
            }
            return size;
        }

        @Override
        public SDKReportLogCgiReqComp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        bizId = input.readString();
                        break;
                    case 18:
                        env = input.readString();
                        break;
                    case 26: {
                        // Counts how many field-3 entries follow back to back without consuming
                        // them, so one array growth covers the whole run; records separated by
                        // other fields arrive as separate runs and are appended.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        int i = msg == null ? 0 : msg.length;
                        MsgItem[] newArray = new MsgItem[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(msg, 0, newArray, 0, i);
                        }
                        // Every record but the last is followed by readTag to step past the next
                        // tag 26, and the last is left for the main loop's readTag. Example: 2
                        // existing and 3 new records give 5 slots, with slots 2 and 3 read here
                        // and slot 4 below.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new MsgItem();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new MsgItem();
                        input.readMessage(newArray[i]);
                        msg = newArray;
                        break;
                    }
                    case 34:
                        // An existing App is reused, so a repeated field 4 merges into it.
                        if (app == null) {
                            app = new Sspservice.App();
                        }
                        input.readMessage(app);
                        break;
                    case 42:
                        sdkTicket = input.readString();
                        break;
                    case 50:
                        timestamp = input.readString();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static SDKReportLogCgiReqComp parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new SDKReportLogCgiReqComp(), data);
        }
    }

    /**
     * The answer to a log upload: code 0 and the reporting settings to use from now on (log
     * level, most records kept, report interval in seconds; -2 and -1 leave level and interval
     * as they are), or a code and its message.
     */
    final class SDKReportLogCgiRspComp extends MessageNano {
        public int code;
        public String errMsg;
        public int logLevel;
        public int recordLimit;
        public int reportInterval;

        public SDKReportLogCgiRspComp() {
            clear();
        }

        public SDKReportLogCgiRspComp clear() {
            code = 0;
            errMsg = "";
            // The defaults are -2 and -1 rather than 0: after parsing, an absent logLevel reads -2
            // and an absent reportInterval -1, while a sent 0 stays 0.
            logLevel = -2;
            recordLimit = 0;
            reportInterval = -1;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (code != 0) {
                output.writeInt32(1, code);
            }
            if (!errMsg.equals("")) {
                output.writeString(2, errMsg);
            }
            // Only the -2 default is skipped, so logLevel 0 is written (2 bytes with its tag) and
            // -1 costs 11 bytes, because negatives use a 10-byte varint.
            if (logLevel != -2) {
                output.writeInt32(3, logLevel);
            }
            if (recordLimit != 0) {
                output.writeInt32(4, recordLimit);
            }
            // Same rule with -1 as the unsent value; reportInterval 0 is written.
            if (reportInterval != -1) {
                output.writeInt32(5, reportInterval);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (code != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, code);
            }
            if (!errMsg.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, errMsg);
            }
            // Must keep the same sentinel tests as writeTo, so a default changed in clear() needs
            // both methods changed.
            if (logLevel != -2) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, logLevel);
            }
            if (recordLimit != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, recordLimit);
            }
            if (reportInterval != -1) {
                size += CodedOutputByteBufferNano.computeInt32Size(5, reportInterval);
            }
            return size;
        }

        @Override
        public SDKReportLogCgiRspComp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tags 8, 24, 32 and 40 are varint fields 1, 3, 4 and 5; 18 is field 2,
                    // length-delimited.
                    case 8:
                        code = input.readInt32();
                        break;
                    case 18:
                        errMsg = input.readString();
                        break;
                    case 24:
                        logLevel = input.readInt32();
                        break;
                    case 32:
                        recordLimit = input.readInt32();
                        break;
                    case 40:
                        reportInterval = input.readInt32();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static SDKReportLogCgiRspComp parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            // A fresh instance starts at -2 and -1 through clear(), so bytes without fields 3 and
            // 5 leave those values in place.
            return MessageNano.mergeFrom(new SDKReportLogCgiRspComp(), data);
        }
    }
}
