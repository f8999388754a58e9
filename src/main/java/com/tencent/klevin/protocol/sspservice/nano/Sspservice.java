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
            if (personalRecommendSwitch != 0) {
                output.writeInt32(5, personalRecommendSwitch);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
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
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        appId = input.readInt64();
                        break;
                    case 18:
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
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static App parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new App(), data);
        }
    }

    /** An ad position: its id, the number of ads asked for, and the reward trigger. */
    final class Position extends MessageNano {
        public long posId;
        public int adCount;
        public int adRewardTrigger;

        public Position() {
            clear();
        }

        public Position clear() {
            posId = 0L;
            adCount = 0;
            adRewardTrigger = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (posId != 0L) {
                output.writeInt64(1, posId);
            }
            if (adCount != 0) {
                output.writeInt32(2, adCount);
            }
            if (adRewardTrigger != 0) {
                output.writeInt32(3, adRewardTrigger);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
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
            return MessageNano.mergeFrom(new Position(), data);
        }
    }
}
