/*
 * Defines the javanano messages exchanged with the ad server. SspRequestComp holds an App, a
 * DeviceComp with a nested GeoComp, and repeated Position entries; SspResponseComp holds repeated
 * PosAd, each holding repeated Ad, which in turn holds Tracking, Video and ICard. Every class
 * follows one pattern: the constructor calls clear() for non-null defaults, writeTo emits only
 * fields that differ from those defaults in field-number order, computeSerializedSize adds up
 * exactly those fields, and mergeFrom reads tags until 0 while skipping unknown ones. App and
 * Position are also nested in the log-upload messages.
 */
package com.tencent.klevin.protocol.sspservice.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Messages of the ad server protocol, in the javanano style: public fields, writeTo,
 * computeSerializedSize, mergeFrom and parseFrom.
 */
public interface Sspservice {

    /** The media app that asks: app id, version, package, SDK version, personal recommendation (1 on, 2 off). */
    final class App extends MessageNano {
        public long appId;
        public String appVer;
        public String appPkg;
        public String sdkVer;
        public int personalRecommendSwitch;

        public App() {
            clear();
        }

        /**
         * Sets the values writeTo treats as unset, and cachedSize to -1 so the next size query
         * recomputes; string fields must stay non-null, because writeTo calls equals on them.
         */
        public App clear() {
            appId = 0L;
            appVer = "";
            appPkg = "";
            sdkVer = "";
            personalRecommendSwitch = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // appId is a signed int64 varint: 1234567 needs 3 bytes after tag 8, and a negative id
            // would need 10.
            if (appId != 0L) {
                output.writeInt64(1, appId);
            }
            if (!appVer.equals("")) {
                output.writeString(2, appVer);
            }
            if (!appPkg.equals("")) {
                output.writeString(3, appPkg);
            }
            if (!sdkVer.equals("")) {
                output.writeString(4, sdkVer);
            }
            // 0 counts as unset and is not sent, while 1 and 2 each cost one byte after the tag.
            if (personalRecommendSwitch != 0) {
                output.writeInt32(5, personalRecommendSwitch);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Mirrors writeTo condition by condition. Example: appId 1234567 and an 11-character
            // ASCII appPkg give (1 + 3) + (1 + 1 + 11) = 17 bytes.
            int size = super.computeSerializedSize();
            if (appId != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, appId);
            }
            if (!appVer.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, appVer);
            }
            if (!appPkg.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, appPkg);
            }
            if (!sdkVer.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, sdkVer);
            }
            if (personalRecommendSwitch != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(5, personalRecommendSwitch);
            }
            return size;
        }

        @Override
        public App mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Tags 8 and 40 are varint fields 1 and 5; 18, 26 and 34 are length-delimited
                // fields 2 to 4.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        appId = input.readInt64();
                        break;
                    case 18:
                        // Strings overwrite, so the last occurrence of a field wins.
                        appVer = input.readString();
                        break;
                    case 26:
                        appPkg = input.readString();
                        break;
                    case 34:
                        sdkVer = input.readString();
                        break;
                    case 40:
                        personalRecommendSwitch = input.readInt32();
                        break;
                    default:
                        // Skips an unknown field; false means an end-group tag has ended this
                        // message.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static App parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            // Parses one whole byte array into a fresh App; errors surface as
            // InvalidProtocolBufferNanoException.
            return MessageNano.mergeFrom(new App(), data);
        }
    }

    /** An ad position: its id, the number of ads asked for, and the reward trigger. */
    final class Position extends MessageNano {
        /**
         * Lazily made zero-length array that SspRequestComp.clear() uses as its empty position
         * list.
         */
        private static volatile Position[] emptyArray;

        public long posId;
        public int adCount;
        public int adRewardTrigger;

        public static Position[] emptyArray() {
            if (emptyArray == null) {
                emptyArray = new Position[0];
            }
            return emptyArray;
        }

        public Position() {
            clear();
        }

        /**
         * Zeroes all three numbers, which are exactly the values writeTo omits.
         */
        public Position clear() {
            posId = 0L;
            adCount = 0;
            adRewardTrigger = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // A zero value is never written, so a Position with all three fields zero serializes
            // to no bytes at all.
            if (posId != 0L) {
                output.writeInt64(1, posId);
            }
            if (adCount != 0) {
                // adCount 1 costs 2 bytes: tag 16 and a one-byte varint.
                output.writeInt32(2, adCount);
            }
            if (adRewardTrigger != 0) {
                output.writeInt32(3, adRewardTrigger);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Example: posId 1001 and adCount 1 give (1 + 2) + (1 + 1) = 5 bytes; 1001 needs two
            // varint bytes because it exceeds 127.
            int size = super.computeSerializedSize();
            if (posId != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, posId);
            }
            if (adCount != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, adCount);
            }
            if (adRewardTrigger != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, adRewardTrigger);
            }
            return size;
        }

        @Override
        public Position mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Tags 8, 16 and 24 are varint fields 1, 2 and 3; any other tag is skipped as
                // unknown.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        posId = input.readInt64();
                        break;
                    case 16:
                        adCount = input.readInt32();
                        break;
                    case 24:
                        adRewardTrigger = input.readInt32();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static Position parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            // For the bytes of one Position alone; inside a request the parent's mergeFrom reads
            // each one through readMessage.
            return MessageNano.mergeFrom(new Position(), data);
        }
    }

    /** A device location: latitude, longitude, provider (1 gps, 2 network, 3 passive), ISO3 country and language. */
    final class GeoComp extends MessageNano {
        public double gc1;
        public double gc2;
        public int gc3;
        public String gc4;
        public String gc5;

        public GeoComp() {
            clear();
        }

        /**
         * All numbers zero and both strings empty, matching what writeTo omits.
         */
        public GeoComp clear() {
            gc1 = 0D;
            gc2 = 0D;
            gc3 = 0;
            gc4 = "";
            gc5 = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Compares raw bits, so -0.0 (sign bit set) and NaN count as set and are written, and
            // only +0.0 is skipped. Each double costs tag byte 9 plus 8 fixed bytes.
            if (Double.doubleToLongBits(gc1) != Double.doubleToLongBits(0D)) {
                output.writeDouble(1, gc1);
            }
            // The same bit test for the second double, written under tag 17.
            if (Double.doubleToLongBits(gc2) != Double.doubleToLongBits(0D)) {
                output.writeDouble(2, gc2);
            }
            // Any non-zero gc3 is written as a varint; values up to 127 take one byte.
            if (gc3 != 0) {
                output.writeInt32(3, gc3);
            }
            // Written with a length prefix, so a three-character ASCII value costs 1 + 1 + 3 = 5
            // bytes.
            if (!gc4.equals("")) {
                output.writeString(4, gc4);
            }
            if (!gc5.equals("")) {
                output.writeString(5, gc5);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Example: both doubles non-zero, gc3 1 and a three-character gc4 give 9 + 9 + 2 + 5 =
            // 25 bytes.
            int size = super.computeSerializedSize();
            // Must use the same bit test as writeTo; comparing with == instead would count -0.0 as
            // unset here while writeTo still sent it.
            if (Double.doubleToLongBits(gc1) != Double.doubleToLongBits(0D)) {
                size += CodedOutputByteBufferNano.computeDoubleSize(1, gc1);
            }
            if (Double.doubleToLongBits(gc2) != Double.doubleToLongBits(0D)) {
                size += CodedOutputByteBufferNano.computeDoubleSize(2, gc2);
            }
            if (gc3 != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, gc3);
            }
            if (!gc4.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, gc4);
            }
            if (!gc5.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, gc5);
            }
            return size;
        }

        @Override
        public GeoComp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tags 9 and 17 carry wire type 1, the fixed 8-byte form; the same field
                    // numbers in another wire type fall to the default branch and are skipped.
                    case 9:
                        gc1 = input.readDouble();
                        break;
                    case 17:
                        gc2 = input.readDouble();
                        break;
                    // Tag 24 is varint field 3; 34 and 42 are the two length-delimited strings.
                    case 24:
                        gc3 = input.readInt32();
                        break;
                    case 34:
                        gc4 = input.readString();
                        break;
                    case 42:
                        gc5 = input.readString();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static GeoComp parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            // For a location stored on its own; a DeviceComp reads its GeoComp through readMessage
            // instead.
            return MessageNano.mergeFrom(new GeoComp(), data);
        }
    }

    /** The asking device: dc1 imei, dc2 language, dc3 location, dc4 android id, dc5 mac, dc6 sim operator, dc7 brand,
     * dc8/dc9 screen width/height, dc10 orientation, dc11 operator, dc12 network type, dc13 screen size (5 large, else 4),
     * dc15 model, dc16 custom id. */
    final class DeviceComp extends MessageNano {
        public String dc1;
        public String dc2;
        public GeoComp dc3;
        public String dc4;
        public String dc5;
        public String dc6;
        public String dc7;
        public int dc8;
        public int dc9;
        public String dc10;
        public String dc11;
        public String dc12;
        public int dc13;
        public String dc15;
        public String dc16;

        public DeviceComp() {
            clear();
        }

        /**
         * Every string empty, dc3 null and the three numbers zero, which are the values writeTo
         * omits.
         */
        public DeviceComp clear() {
            dc1 = "";
            dc2 = "";
            dc3 = null;
            dc4 = "";
            dc5 = "";
            dc6 = "";
            dc7 = "";
            dc8 = 0;
            dc9 = 0;
            dc10 = "";
            dc11 = "";
            dc12 = "";
            dc13 = 0;
            dc15 = "";
            dc16 = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!dc1.equals("")) {
                output.writeString(1, dc1);
            }
            if (!dc2.equals("")) {
                output.writeString(2, dc2);
            }
            // Written whenever an object is present; a present but all-zero GeoComp still costs 2
            // bytes, tag 26 and a zero length.
            if (dc3 != null) {
                output.writeMessage(3, dc3);
            }
            if (!dc4.equals("")) {
                output.writeString(4, dc4);
            }
            if (!dc5.equals("")) {
                output.writeString(5, dc5);
            }
            if (!dc6.equals("")) {
                output.writeString(6, dc6);
            }
            if (!dc7.equals("")) {
                output.writeString(7, dc7);
            }
            // Plain varints: 1080 and 2340 take 2 bytes each after their one-byte tags.
            if (dc8 != 0) {
                output.writeInt32(8, dc8);
            }
            if (dc9 != 0) {
                output.writeInt32(9, dc9);
            }
            if (!dc10.equals("")) {
                output.writeString(10, dc10);
            }
            if (!dc11.equals("")) {
                output.writeString(11, dc11);
            }
            if (!dc12.equals("")) {
                output.writeString(12, dc12);
            }
            // Any non-zero dc13 is sent; 4 and 5 cost one varint byte each.
            if (dc13 != 0) {
                output.writeInt32(13, dc13);
            }
            // No field 14 is written, since the numbering jumps from 13 to 15, and a field-14
            // entry read back goes to the default branch.
            if (!dc15.equals("")) {
                output.writeString(15, dc15);
            }
            // Field 16 needs a two-byte tag, since (16 << 3) | 2 = 130 exceeds 127, while field 15
            // still fits in one byte as 122.
            if (!dc16.equals("")) {
                output.writeString(16, dc16);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Tracks writeTo field by field. Example: dc8 1080 and dc9 2340 add (1 + 2) + (1 + 2)
            // = 6 bytes.
            int size = super.computeSerializedSize();
            if (!dc1.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, dc1);
            }
            if (!dc2.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, dc2);
            }
            // Makes the GeoComp compute and cache its size, which writeTo's writeMessage later
            // reuses as the length prefix.
            if (dc3 != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, dc3);
            }
            if (!dc4.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, dc4);
            }
            if (!dc5.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, dc5);
            }
            if (!dc6.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, dc6);
            }
            if (!dc7.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, dc7);
            }
            if (dc8 != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(8, dc8);
            }
            if (dc9 != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(9, dc9);
            }
            if (!dc10.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(10, dc10);
            }
            if (!dc11.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(11, dc11);
            }
            if (!dc12.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(12, dc12);
            }
            if (dc13 != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(13, dc13);
            }
            if (!dc15.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(15, dc15);
            }
            if (!dc16.equals("")) {
                // Two tag bytes here: a 10-character dc16 costs 2 + 1 + 10 = 13 bytes.
                size += CodedOutputByteBufferNano.computeStringSize(16, dc16);
            }
            return size;
        }

        @Override
        public DeviceComp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Field number is tag >> 3 and wire type the low three bits: 10 is field 1, 26
                // field 3, 64 field 8, 104 field 13 and 122 field 15, with wire type 2 for strings
                // and messages and 0 for the ints.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        dc1 = input.readString();
                        break;
                    case 18:
                        dc2 = input.readString();
                        break;
                    case 26:
                        // The GeoComp is reused if present, so two field-3 entries merge into one
                        // location.
                        if (dc3 == null) {
                            dc3 = new GeoComp();
                        }
                        input.readMessage(dc3);
                        break;
                    case 34:
                        dc4 = input.readString();
                        break;
                    case 42:
                        dc5 = input.readString();
                        break;
                    case 50:
                        dc6 = input.readString();
                        break;
                    case 58:
                        dc7 = input.readString();
                        break;
                    case 64:
                        dc8 = input.readInt32();
                        break;
                    case 72:
                        dc9 = input.readInt32();
                        break;
                    case 82:
                        dc10 = input.readString();
                        break;
                    case 90:
                        dc11 = input.readString();
                        break;
                    case 98:
                        dc12 = input.readString();
                        break;
                    case 104:
                        dc13 = input.readInt32();
                        break;
                    case 122:
                        dc15 = input.readString();
                        break;
                    // readTag returns the whole two-byte varint 130 as one int, so a single case
                    // covers field 16.
                    case 130:
                        dc16 = input.readString();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static DeviceComp parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            // Rebuilds a standalone device message from its bytes; inside a request the parent
            // uses readMessage.
            return MessageNano.mergeFrom(new DeviceComp(), data);
        }
    }

    /** An ad request: app, device, signed ticket, the positions asked for, request id and timestamp (µs). */
    final class SspRequestComp extends MessageNano {
        public App app;
        public DeviceComp device;
        public String sdkTicket;
        public Position[] position;
        public String requestId;
        /**
         * Carried as a string, so the empty string, not 0, marks it unset.
         */
        public String timestamp;

        public SspRequestComp() {
            clear();
        }

        /**
         * position starts as the shared empty array; app and device start null and are left out of
         * the output until set.
         */
        public SspRequestComp clear() {
            app = null;
            device = null;
            sdkTicket = "";
            position = Position.emptyArray();
            requestId = "";
            timestamp = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Nested messages are written with their cached sizes as length prefixes, so their
            // fields must not change between the size pass and this write.
            if (app != null) {
                output.writeMessage(1, app);
            }
            if (device != null) {
                output.writeMessage(2, device);
            }
            if (!sdkTicket.equals("")) {
                output.writeString(3, sdkTicket);
            }
            // Each non-null Position becomes its own tag-34 entry; null slots are skipped, and an
            // empty array sends nothing.
            if (position != null) {
                for (Position element : position) {
                    if (element != null) {
                        output.writeMessage(4, element);
                    }
                }
            }
            if (!requestId.equals("")) {
                output.writeString(5, requestId);
            }
            if (!timestamp.equals("")) {
                output.writeString(6, timestamp);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Example: one 5-byte Position adds 1 + 1 + 5 = 7 bytes, and two such positions add
            // 14, one entry each.
            int size = super.computeSerializedSize();
            if (app != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, app);
            }
            // The DeviceComp size includes its nested GeoComp, computed recursively.
            if (device != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, device);
            }
            if (!sdkTicket.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, sdkTicket);
            }
            if (position != null) {
                for (Position element : position) {
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(4, element);
                    }
                }
            }
            if (!requestId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, requestId);
            }
            if (!timestamp.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, timestamp);
            }
            return size;
        }

        @Override
        public SspRequestComp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        // App and DeviceComp are created only when absent, so repeated entries
                        // merge into one object.
                        if (app == null) {
                            app = new App();
                        }
                        input.readMessage(app);
                        break;
                    case 18:
                        if (device == null) {
                            device = new DeviceComp();
                        }
                        input.readMessage(device);
                        break;
                    case 26:
                        sdkTicket = input.readString();
                        break;
                    case 34: {
                        // Counts how many tag-34 entries follow back to back, without consuming
                        // them, and grows the array once for that run. Example: two positions,
                        // then requestId, then one more give a 2-slot array first, then a copy
                        // grown to 3.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                        int i = position == null ? 0 : position.length;
                        Position[] newArray = new Position[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(position, 0, newArray, 0, i);
                        }
                        // Each position but the last is followed by readTag to step past the next
                        // tag 34; the last leaves the following tag to the main loop.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Position();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Position();
                        input.readMessage(newArray[i]);
                        // The field is replaced only after the whole run has been read.
                        position = newArray;
                        break;
                    }
                    case 42:
                        requestId = input.readString();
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

        public static SspRequestComp parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            // Reconstructs a request from its bytes, rebuilding the positions array run by run.
            return MessageNano.mergeFrom(new SspRequestComp(), data);
        }
    }

    /** The ad server's answer: code (0 ok) and message, the request id, a ticket for later requests, the ads per position. */
    final class SspResponseComp extends MessageNano {
        public int code;
        public String errMsg;
        public String requestId;
        public String ticket;
        public PosAd[] posAd;

        public SspResponseComp() {
            clear();
        }

        /**
         * posAd starts as the shared empty array, never null, and code 0 is the value writeTo
         * omits.
         */
        public SspResponseComp clear() {
            code = 0;
            errMsg = "";
            requestId = "";
            ticket = "";
            posAd = PosAd.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // code 0 is never sent, so a reply with only code 0 and nothing else is zero bytes and
            // parses back with code 0.
            if (code != 0) {
                output.writeInt32(1, code);
            }
            if (!errMsg.equals("")) {
                output.writeString(2, errMsg);
            }
            if (!requestId.equals("")) {
                output.writeString(3, requestId);
            }
            if (!ticket.equals("")) {
                output.writeString(4, ticket);
            }
            // Each non-null PosAd is a separate tag-42 entry; a null slot is skipped.
            if (posAd != null) {
                for (PosAd element : posAd) {
                    if (element != null) {
                        output.writeMessage(5, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Example: code 0, a 16-character requestId and one 25-byte PosAd give (1 + 1 + 16) +
            // (1 + 1 + 25) = 45 bytes.
            int size = super.computeSerializedSize();
            if (code != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, code);
            }
            if (!errMsg.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, errMsg);
            }
            if (!requestId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, requestId);
            }
            if (!ticket.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, ticket);
            }
            if (posAd != null) {
                for (PosAd element : posAd) {
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(5, element);
                    }
                }
            }
            return size;
        }

        @Override
        public SspResponseComp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 8 is varint field 1; 18, 26, 34 and 42 are length-delimited fields 2 to
                    // 5.
                    case 8:
                        code = input.readInt32();
                        break;
                    case 18:
                        errMsg = input.readString();
                        break;
                    case 26:
                        requestId = input.readString();
                        break;
                    case 34:
                        ticket = input.readString();
                        break;
                    case 42: {
                        // Appends a run of consecutive PosAd entries in one array growth, as with
                        // the request's positions.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
                        int i = posAd == null ? 0 : posAd.length;
                        PosAd[] newArray = new PosAd[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(posAd, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new PosAd();
                            input.readMessage(newArray[i]);
                            // Consumes the tag 42 that precedes the next PosAd of the run.
                            input.readTag();
                        }
                        newArray[i] = new PosAd();
                        input.readMessage(newArray[i]);
                        posAd = newArray;
                        break;
                    }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static SspResponseComp parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            // Entry point for a whole response body; a truncated body raises
            // InvalidProtocolBufferNanoException.
            return MessageNano.mergeFrom(new SspResponseComp(), data);
        }
    }

    /** The ads of one position; code 0, or no ad. */
    final class PosAd extends MessageNano {
        /**
         * Lazily created zero-length array that SspResponseComp.clear() installs as its empty
         * list.
         */
        private static volatile PosAd[] emptyArray;

        public int code;
        public long posId;
        public Ad[] ad;

        public static PosAd[] emptyArray() {
            if (emptyArray == null) {
                emptyArray = new PosAd[0];
            }
            return emptyArray;
        }

        public PosAd() {
            clear();
        }

        /**
         * ad starts as Ad's shared empty array; posId and code zero are omitted on write.
         */
        public PosAd clear() {
            code = 0;
            posId = 0L;
            ad = Ad.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (code != 0) {
                output.writeInt32(1, code);
            }
            // posId is an int64 varint, so 1001 costs 2 bytes after tag 16.
            if (posId != 0L) {
                output.writeInt64(2, posId);
            }
            // Each non-null Ad is its own tag-26 entry, in array order.
            if (ad != null) {
                for (Ad element : ad) {
                    if (element != null) {
                        output.writeMessage(3, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Example: posId 1001 and one 20-byte Ad give (1 + 2) + (1 + 1 + 20) = 25 bytes.
            int size = super.computeSerializedSize();
            if (code != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, code);
            }
            if (posId != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(2, posId);
            }
            if (ad != null) {
                for (Ad element : ad) {
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(3, element);
                    }
                }
            }
            return size;
        }

        @Override
        public PosAd mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tags 8 and 16 are varint fields 1 and 2; 26 is the repeated Ad field 3.
                    case 8:
                        code = input.readInt32();
                        break;
                    case 16:
                        posId = input.readInt64();
                        break;
                    case 26: {
                        // Grows the Ad array once per run of consecutive tag-26 entries, copying
                        // earlier ads to the front.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        int i = ad == null ? 0 : ad.length;
                        Ad[] newArray = new Ad[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(ad, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Ad();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // The last Ad of the run is read without readTag, leaving the next tag to
                        // the main loop.
                        newArray[i] = new Ad();
                        input.readMessage(newArray[i]);
                        ad = newArray;
                        break;
                    }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static PosAd parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new PosAd(), data);
        }
    }

    /** One ad: template, creative id, ecpm (-1 unknown), bid notice URL (nurl, macros _WIN_CODE_, _WINNER_BID_PRICE_,
     * _ADN_ID_), creative, landing page and deep link URLs, delivery type (1 deep link, 2 landing page, 3 download; a
     * download ad's landing page is its package), promoted type, app package, tracking URLs by event type, video and
     * card. */
    final class Ad extends MessageNano {
        /**
         * Lazily created zero-length array that PosAd.clear() installs.
         */
        private static volatile Ad[] emptyArray;

        public long template;
        public String creativeId;
        public int ecpm;
        public String nurl;
        public String creativeUrl;
        public String landingPage;
        public String deepLinkUrl;
        public int deliveryType;
        public int promotedType;
        public String appPackageName;
        public Tracking[] tracking;
        public Video video;
        public ICard icard;

        public static Ad[] emptyArray() {
            if (emptyArray == null) {
                emptyArray = new Ad[0];
            }
            return emptyArray;
        }

        public Ad() {
            clear();
        }

        /**
         * Strings empty, numbers zero, tracking the shared empty array, and video and icard null.
         */
        public Ad clear() {
            template = 0L;
            creativeId = "";
            ecpm = 0;
            nurl = "";
            creativeUrl = "";
            landingPage = "";
            deepLinkUrl = "";
            deliveryType = 0;
            promotedType = 0;
            appPackageName = "";
            tracking = Tracking.emptyArray();
            video = null;
            icard = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // template is an int64 varint; 0 means unset and is left out.
            if (template != 0L) {
                output.writeInt64(1, template);
            }
            if (!creativeId.equals("")) {
                output.writeString(2, creativeId);
            }
            // ecpm is int32: -1 is sign-extended to a 10-byte varint, 11 bytes with the tag, while
            // 0 is omitted entirely.
            if (ecpm != 0) {
                output.writeInt32(3, ecpm);
            }
            if (!nurl.equals("")) {
                output.writeString(4, nurl);
            }
            if (!creativeUrl.equals("")) {
                output.writeString(5, creativeUrl);
            }
            if (!landingPage.equals("")) {
                output.writeString(6, landingPage);
            }
            if (!deepLinkUrl.equals("")) {
                output.writeString(7, deepLinkUrl);
            }
            // deliveryType and promotedType are sent only when non-zero; values up to 127 cost 2
            // bytes with the tag.
            if (deliveryType != 0) {
                output.writeInt32(8, deliveryType);
            }
            if (promotedType != 0) {
                output.writeInt32(9, promotedType);
            }
            if (!appPackageName.equals("")) {
                output.writeString(10, appPackageName);
            }
            // Each non-null Tracking becomes a separate tag-90 entry, in array order.
            if (tracking != null) {
                for (Tracking element : tracking) {
                    if (element != null) {
                        output.writeMessage(11, element);
                    }
                }
            }
            // video and icard are sent whenever the object exists, even with every field empty; an
            // empty ICard still costs tag 106 and a zero length, 2 bytes.
            if (video != null) {
                output.writeMessage(12, video);
            }
            if (icard != null) {
                output.writeMessage(13, icard);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Example: template 1 and an 8-character creativeId give (1 + 1) + (1 + 1 + 8) = 12
            // bytes; each nested message adds its tag, length prefix and own size.
            int size = super.computeSerializedSize();
            if (template != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, template);
            }
            if (!creativeId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, creativeId);
            }
            // A negative ecpm adds 11 bytes here, matching the 10-byte varint writeTo emits.
            if (ecpm != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, ecpm);
            }
            if (!nurl.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, nurl);
            }
            if (!creativeUrl.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, creativeUrl);
            }
            if (!landingPage.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, landingPage);
            }
            if (!deepLinkUrl.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, deepLinkUrl);
            }
            if (deliveryType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(8, deliveryType);
            }
            if (promotedType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(9, promotedType);
            }
            if (!appPackageName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(10, appPackageName);
            }
            if (tracking != null) {
                for (Tracking element : tracking) {
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(11, element);
                    }
                }
            }
            if (video != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(12, video);
            }
            if (icard != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(13, icard);
            }
            return size;
        }

        @Override
        public Ad mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tags are field << 3 | wire type: 8, 24, 64 and 72 are varint fields 1, 3, 8
                    // and 9, while 18, 34, 42, 50, 58, 82, 90, 98 and 106 are length-delimited
                    // fields.
                    case 8:
                        template = input.readInt64();
                        break;
                    case 18:
                        creativeId = input.readString();
                        break;
                    case 24:
                        ecpm = input.readInt32();
                        break;
                    case 34:
                        nurl = input.readString();
                        break;
                    case 42:
                        creativeUrl = input.readString();
                        break;
                    case 50:
                        landingPage = input.readString();
                        break;
                    case 58:
                        deepLinkUrl = input.readString();
                        break;
                    case 64:
                        deliveryType = input.readInt32();
                        break;
                    case 72:
                        promotedType = input.readInt32();
                        break;
                    case 82:
                        appPackageName = input.readString();
                        break;
                    case 90: {
                        // Reads a run of consecutive tracking entries into one grown array,
                        // keeping earlier entries in front.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 90);
                        int i = tracking == null ? 0 : tracking.length;
                        Tracking[] newArray = new Tracking[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(tracking, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Tracking();
                            input.readMessage(newArray[i]);
                            // Consumes the tag 90 before the next entry; the final entry of the
                            // run skips this step.
                            input.readTag();
                        }
                        newArray[i] = new Tracking();
                        input.readMessage(newArray[i]);
                        tracking = newArray;
                        break;
                    }
                    case 98:
                        // Existing Video and ICard objects are reused, so repeated entries merge
                        // their fields instead of replacing the object.
                        if (video == null) {
                            video = new Video();
                        }
                        input.readMessage(video);
                        break;
                    case 106:
                        if (icard == null) {
                            icard = new ICard();
                        }
                        input.readMessage(icard);
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static Ad parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            // Parses a standalone Ad; inside a PosAd the parent reads each one through
            // readMessage.
            return MessageNano.mergeFrom(new Ad(), data);
        }
    }

    /** The URLs to request on one event type, with macros to fill. */
    final class Tracking extends MessageNano {
        /**
         * Lazily created zero-length array that Ad.clear() installs as the empty tracking list.
         */
        private static volatile Tracking[] emptyArray;

        public int eventType;
        public String[] url;

        public static Tracking[] emptyArray() {
            if (emptyArray == null) {
                emptyArray = new Tracking[0];
            }
            return emptyArray;
        }

        public Tracking() {
            clear();
        }

        public Tracking clear() {
            eventType = 0;
            // url starts as the library's shared empty string array, so writeTo's loop sends
            // nothing.
            url = WireFormatNano.EMPTY_STRING_ARRAY;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // eventType 0 counts as unset and is omitted.
            if (eventType != 0) {
                output.writeInt32(1, eventType);
            }
            // Each non-null URL is a separate field-2 string; null slots are skipped, so the
            // receiver may see fewer URLs than slots.
            if (url != null) {
                for (String element : url) {
                    if (element != null) {
                        output.writeString(2, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Example: eventType 2 and URLs of 30 and 40 ASCII characters give 2 + (1 + 1 + 30) +
            // (1 + 1 + 40) = 76 bytes.
            int size = super.computeSerializedSize();
            if (eventType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, eventType);
            }
            if (url != null) {
                for (String element : url) {
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeStringSize(2, element);
                    }
                }
            }
            return size;
        }

        @Override
        public Tracking mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        eventType = input.readInt32();
                        break;
                    case 18: {
                        // Same run-based growth as the message arrays, but each element is a
                        // string read directly, with no object to create.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        int i = url == null ? 0 : url.length;
                        String[] newArray = new String[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(url, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readString();
                            // Steps past the tag 18 before the next URL; the run's last URL leaves
                            // the following tag to the main loop.
                            input.readTag();
                        }
                        newArray[i] = input.readString();
                        url = newArray;
                        break;
                    }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static Tracking parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            // Parses a standalone Tracking; inside an Ad each one comes through readMessage.
            return MessageNano.mergeFrom(new Tracking(), data);
        }
    }

    /** The video of a video ad: its URL, size and cover image. */
    final class Video extends MessageNano {
        public String url;
        public int width;
        public int height;
        public String coverUrl;

        public Video() {
            clear();
        }

        /**
         * Empty strings and zero sizes, all of which writeTo omits.
         */
        public Video clear() {
            url = "";
            width = 0;
            height = 0;
            coverUrl = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!url.equals("")) {
                output.writeString(1, url);
            }
            // Sent only when non-zero; 1280 and 720 each take 2 varint bytes because both exceed
            // 127.
            if (width != 0) {
                output.writeInt32(2, width);
            }
            if (height != 0) {
                output.writeInt32(3, height);
            }
            if (!coverUrl.equals("")) {
                output.writeString(4, coverUrl);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Example: a 50-character url with 1280 by 720 gives (1 + 1 + 50) + (1 + 2) + (1 + 2)
            // = 58 bytes.
            int size = super.computeSerializedSize();
            if (!url.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, url);
            }
            if (width != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, width);
            }
            if (height != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, height);
            }
            if (!coverUrl.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, coverUrl);
            }
            return size;
        }

        @Override
        public Video mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tags 10 and 34 are string fields 1 and 4; 16 and 24 are varint fields 2 and
                    // 3.
                    case 10:
                        url = input.readString();
                        break;
                    case 16:
                        width = input.readInt32();
                        break;
                    case 24:
                        height = input.readInt32();
                        break;
                    case 34:
                        coverUrl = input.readString();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static Video parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            // Parses a standalone Video; inside an Ad it is read through readMessage and merged
            // into any existing object.
            return MessageNano.mergeFrom(new Video(), data);
        }
    }

    /** The card shown with an ad: icon and title. */
    final class ICard extends MessageNano {
        public String iconUrl;
        public String title;

        public ICard() {
            clear();
        }

        /**
         * Both strings empty, so a fresh ICard serializes to zero bytes.
         */
        public ICard clear() {
            iconUrl = "";
            title = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!iconUrl.equals("")) {
                output.writeString(1, iconUrl);
            }
            if (!title.equals("")) {
                output.writeString(2, title);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // A title over 127 bytes needs a 2-byte length prefix: a 200-byte title costs 1 + 2 +
            // 200 = 203.
            int size = super.computeSerializedSize();
            if (!iconUrl.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, iconUrl);
            }
            if (!title.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, title);
            }
            return size;
        }

        @Override
        public ICard mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tags 10 and 18 are length-delimited fields 1 and 2; others are skipped as
                    // unknown.
                    case 10:
                        iconUrl = input.readString();
                        break;
                    case 18:
                        title = input.readString();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static ICard parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            // Parses a standalone ICard; inside an Ad the parent's mergeFrom uses readMessage.
            return MessageNano.mergeFrom(new ICard(), data);
        }
    }
}
