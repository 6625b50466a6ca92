package org.elverex.imtoken.walletapi;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.Any;
import com.google.protobuf.AnyOrBuilder;
import com.google.protobuf.AnyProto;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class TcxApiStruct {
    private TcxApiStruct() {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite)registry);
    }

    public interface ResponseOrBuilder extends MessageOrBuilder {
        boolean getIsSuccess();

        String getError();

        ByteString getErrorBytes();
    }

    private static Descriptors.FileDescriptor descriptor;
    private static final Descriptors.Descriptor internal_static_api_TcxAction_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_api_TcxAction_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_api_Response_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_api_Response_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_api_InitTokenCoreXParam_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_api_InitTokenCoreXParam_fieldAccessorTable;

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    static {
        String[] descriptorData = new String[]{"\n\tapi.proto\u0012\u0003api\u001a\u0019google/protobuf/any.proto\"@\n\tTcxAction\u0012\u000e\n\u0006method\u0018\u0001 \u0001(\t\u0012#\n\u0005param\u0018\u0002 \u0001(\u000b2\u0014.google.protobuf.Any\",\n\bResponse\u0012\u0011\n\tisSuccess\u0018\u0001 \u0001(\b\u0012\r\n\u0005error\u0018\u0002 \u0001(\t\"d\n\u0013InitTokenCoreXParam\u0012\u000f\n\u0007fileDir\u0018\u0001 \u0001(\t\u0012\u0015\n\rxpubCommonKey\u0018\u0002 \u0001(\t\u0012\u0014\n\fxpubCommonIv\u0018\u0003 \u0001(\t\u0012\u000f\n\u0007isDebug\u0018\u0004 \u0001(\bb\u0006proto3"};
        descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[]{AnyProto.getDescriptor()});
        internal_static_api_TcxAction_descriptor = getDescriptor().getMessageTypes().get(0);
        internal_static_api_TcxAction_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_api_TcxAction_descriptor, new String[]{"Method", "Param"});
        internal_static_api_Response_descriptor = getDescriptor().getMessageTypes().get(1);
        internal_static_api_Response_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_api_Response_descriptor, new String[]{"IsSuccess", "Error"});
        internal_static_api_InitTokenCoreXParam_descriptor = getDescriptor().getMessageTypes().get(2);
        internal_static_api_InitTokenCoreXParam_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_api_InitTokenCoreXParam_descriptor, new String[]{"FileDir", "XpubCommonKey", "XpubCommonIv", "IsDebug"});
        AnyProto.getDescriptor();
    }

    public static final class Response extends GeneratedMessageV3 implements TcxApiStruct.ResponseOrBuilder {
        private static final long serialVersionUID = 0L;
        public static final int ISSUCCESS_FIELD_NUMBER = 1;
        private boolean isSuccess_;
        public static final int ERROR_FIELD_NUMBER = 2;
        private volatile Object error_;
        private byte memoizedIsInitialized;
        private static final TcxApiStruct.Response DEFAULT_INSTANCE = new TcxApiStruct.Response();
        private static final Parser<TcxApiStruct.Response> PARSER = new AbstractParser<TcxApiStruct.Response>() {
            public TcxApiStruct.Response parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new TcxApiStruct.Response(input, extensionRegistry);
            }
        };

        private Response(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        private Response() {
            this.memoizedIsInitialized = -1;
            this.error_ = "";
        }

        protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new TcxApiStruct.Response();
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private Response(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            } else {
                boolean done = false;
                UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();

                try {
                    while(!done) {
                        try {
                            int tag = input.readTag();
                            switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8:
                                this.isSuccess_ = input.readBool();
                                break;
                            case 18:
                                this.error_ = input.readStringRequireUtf8();
                                break;
                            default:
                                if (!this.parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                                    done = true;
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            throw e.setUnfinishedMessage(this);
                        } catch (IOException e) {
                            throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
                        }
                    }
                } finally {
                    this.unknownFields = unknownFieldsBuilder.build();
                    this.makeExtensionsImmutable();
                }

            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return TcxApiStruct.internal_static_api_Response_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return TcxApiStruct.internal_static_api_Response_fieldAccessorTable.ensureFieldAccessorsInitialized(TcxApiStruct.Response.class, TcxApiStruct.Response.Builder.class);
        }

        public boolean getIsSuccess() {
            return this.isSuccess_;
        }

        public String getError() {
            Object ref = this.error_;
            if (ref instanceof String) {
                return (String)ref;
            } else {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                this.error_ = s;
                return s;
            }
        }

        public ByteString getErrorBytes() {
            Object ref = this.error_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.error_ = b;
                return b;
            } else {
                return (ByteString)ref;
            }
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if (this.isSuccess_) {
                output.writeBool(1, this.isSuccess_);
            }

            if (!this.getErrorBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 2, this.error_);
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (this.isSuccess_) {
                    size += CodedOutputStream.computeBoolSize(1, this.isSuccess_);
                }

                if (!this.getErrorBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(2, this.error_);
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof TcxApiStruct.Response)) {
                return super.equals(obj);
            } else {
                TcxApiStruct.Response other = (TcxApiStruct.Response)obj;
                if (this.getIsSuccess() != other.getIsSuccess()) {
                    return false;
                } else if (!this.getError().equals(other.getError())) {
                    return false;
                } else {
                    return this.unknownFields.equals(other.unknownFields);
                }
            }
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 41;
                hash = 19 * hash + getDescriptor().hashCode();
                hash = 37 * hash + 1;
                hash = 53 * hash + Internal.hashBoolean(this.getIsSuccess());
                hash = 37 * hash + 2;
                hash = 53 * hash + this.getError().hashCode();
                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static TcxApiStruct.Response parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TcxApiStruct.Response parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TcxApiStruct.Response parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TcxApiStruct.Response parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TcxApiStruct.Response parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TcxApiStruct.Response parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TcxApiStruct.Response parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static TcxApiStruct.Response parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static TcxApiStruct.Response parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static TcxApiStruct.Response parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static TcxApiStruct.Response parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static TcxApiStruct.Response parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public TcxApiStruct.Response.Builder newBuilderForType() {
            return newBuilder();
        }

        public static TcxApiStruct.Response.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static TcxApiStruct.Response.Builder newBuilder(TcxApiStruct.Response prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public TcxApiStruct.Response.Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new TcxApiStruct.Response.Builder() : (new TcxApiStruct.Response.Builder()).mergeFrom(this);
        }

        protected TcxApiStruct.Response.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            TcxApiStruct.Response.Builder builder = new TcxApiStruct.Response.Builder(parent);
            return builder;
        }

        public static TcxApiStruct.Response getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<TcxApiStruct.Response> parser() {
            return PARSER;
        }

        public Parser<TcxApiStruct.Response> getParserForType() {
            return PARSER;
        }

        public TcxApiStruct.Response getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<TcxApiStruct.Response.Builder> implements TcxApiStruct.ResponseOrBuilder {
            private boolean isSuccess_;
            private Object error_;

            public static final Descriptors.Descriptor getDescriptor() {
                return TcxApiStruct.internal_static_api_Response_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return TcxApiStruct.internal_static_api_Response_fieldAccessorTable.ensureFieldAccessorsInitialized(TcxApiStruct.Response.class, TcxApiStruct.Response.Builder.class);
            }

            private Builder() {
                this.error_ = "";
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.error_ = "";
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (TcxApiStruct.Response.alwaysUseFieldBuilders) {
                }

            }

            public TcxApiStruct.Response.Builder clear() {
                super.clear();
                this.isSuccess_ = false;
                this.error_ = "";
                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return TcxApiStruct.internal_static_api_Response_descriptor;
            }

            public TcxApiStruct.Response getDefaultInstanceForType() {
                return TcxApiStruct.Response.getDefaultInstance();
            }

            public TcxApiStruct.Response build() {
                TcxApiStruct.Response result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public TcxApiStruct.Response buildPartial() {
                TcxApiStruct.Response result = new TcxApiStruct.Response(this);
                result.isSuccess_ = this.isSuccess_;
                result.error_ = this.error_;
                this.onBuilt();
                return result;
            }

            public TcxApiStruct.Response.Builder clone() {
                return super.clone();
            }

            public TcxApiStruct.Response.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            public TcxApiStruct.Response.Builder clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            public TcxApiStruct.Response.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            public TcxApiStruct.Response.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            public TcxApiStruct.Response.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            public TcxApiStruct.Response.Builder mergeFrom(Message other) {
                if (other instanceof TcxApiStruct.Response) {
                    return this.mergeFrom((TcxApiStruct.Response)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public TcxApiStruct.Response.Builder mergeFrom(TcxApiStruct.Response other) {
                if (other == TcxApiStruct.Response.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.getIsSuccess()) {
                        this.setIsSuccess(other.getIsSuccess());
                    }

                    if (!other.getError().isEmpty()) {
                        this.error_ = other.error_;
                        this.onChanged();
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                return true;
            }

            public TcxApiStruct.Response.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                TcxApiStruct.Response parsedMessage = null;

                try {
                    parsedMessage = (TcxApiStruct.Response)TcxApiStruct.Response.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (TcxApiStruct.Response)e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public boolean getIsSuccess() {
                return this.isSuccess_;
            }

            public TcxApiStruct.Response.Builder setIsSuccess(boolean value) {
                this.isSuccess_ = value;
                this.onChanged();
                return this;
            }

            public TcxApiStruct.Response.Builder clearIsSuccess() {
                this.isSuccess_ = false;
                this.onChanged();
                return this;
            }

            public String getError() {
                Object ref = this.error_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    this.error_ = s;
                    return s;
                } else {
                    return (String)ref;
                }
            }

            public ByteString getErrorBytes() {
                Object ref = this.error_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.error_ = b;
                    return b;
                } else {
                    return (ByteString)ref;
                }
            }

            public TcxApiStruct.Response.Builder setError(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.error_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public TcxApiStruct.Response.Builder clearError() {
                this.error_ = TcxApiStruct.Response.getDefaultInstance().getError();
                this.onChanged();
                return this;
            }

            public TcxApiStruct.Response.Builder setErrorBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    TcxApiStruct.Response.checkByteStringIsUtf8(value);
                    this.error_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public final TcxApiStruct.Response.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            public final TcxApiStruct.Response.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }
    }

    public interface TcxActionOrBuilder extends MessageOrBuilder {
        String getMethod();

        ByteString getMethodBytes();

        boolean hasParam();

        Any getParam();

        AnyOrBuilder getParamOrBuilder();
    }

    public static final class TcxAction extends GeneratedMessageV3 implements TcxApiStruct.TcxActionOrBuilder {
        private static final long serialVersionUID = 0L;
        public static final int METHOD_FIELD_NUMBER = 1;
        private volatile Object method_;
        public static final int PARAM_FIELD_NUMBER = 2;
        private Any param_;
        private byte memoizedIsInitialized;
        private static final TcxApiStruct.TcxAction DEFAULT_INSTANCE = new TcxApiStruct.TcxAction();
        private static final Parser<TcxApiStruct.TcxAction> PARSER = new AbstractParser<TcxApiStruct.TcxAction>() {
            public TcxApiStruct.TcxAction parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new TcxApiStruct.TcxAction(input, extensionRegistry);
            }
        };

        private TcxAction(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        private TcxAction() {
            this.memoizedIsInitialized = -1;
            this.method_ = "";
        }

        protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new TcxApiStruct.TcxAction();
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private TcxAction(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            } else {
                boolean done = false;
                UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();

                try {
                    while(!done) {
                        try {
                            int tag = input.readTag();
                            switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                this.method_ = input.readStringRequireUtf8();
                                break;
                            case 18:
                                Any.Builder subBuilder = null;
                                if (this.param_ != null) {
                                    subBuilder = this.param_.toBuilder();
                                }

                                this.param_ = input.readMessage(Any.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(this.param_);
                                    this.param_ = subBuilder.buildPartial();
                                }
                                break;
                            default:
                                if (!this.parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                                    done = true;
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            throw e.setUnfinishedMessage(this);
                        } catch (IOException e) {
                            throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
                        }
                    }
                } finally {
                    this.unknownFields = unknownFieldsBuilder.build();
                    this.makeExtensionsImmutable();
                }

            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return TcxApiStruct.internal_static_api_TcxAction_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return TcxApiStruct.internal_static_api_TcxAction_fieldAccessorTable.ensureFieldAccessorsInitialized(TcxApiStruct.TcxAction.class, TcxApiStruct.TcxAction.Builder.class);
        }

        public String getMethod() {
            Object ref = this.method_;
            if (ref instanceof String) {
                return (String)ref;
            } else {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                this.method_ = s;
                return s;
            }
        }

        public ByteString getMethodBytes() {
            Object ref = this.method_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.method_ = b;
                return b;
            } else {
                return (ByteString)ref;
            }
        }

        public boolean hasParam() {
            return this.param_ != null;
        }

        public Any getParam() {
            return this.param_ == null ? Any.getDefaultInstance() : this.param_;
        }

        public AnyOrBuilder getParamOrBuilder() {
            return this.getParam();
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if (!this.getMethodBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 1, this.method_);
            }

            if (this.param_ != null) {
                output.writeMessage(2, this.getParam());
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (!this.getMethodBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(1, this.method_);
                }

                if (this.param_ != null) {
                    size += CodedOutputStream.computeMessageSize(2, this.getParam());
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof TcxApiStruct.TcxAction)) {
                return super.equals(obj);
            } else {
                TcxApiStruct.TcxAction other = (TcxApiStruct.TcxAction)obj;
                if (!this.getMethod().equals(other.getMethod())) {
                    return false;
                } else if (this.hasParam() != other.hasParam()) {
                    return false;
                } else if (this.hasParam() && !this.getParam().equals(other.getParam())) {
                    return false;
                } else {
                    return this.unknownFields.equals(other.unknownFields);
                }
            }
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 41;
                hash = 19 * hash + getDescriptor().hashCode();
                hash = 37 * hash + 1;
                hash = 53 * hash + this.getMethod().hashCode();
                if (this.hasParam()) {
                    hash = 37 * hash + 2;
                    hash = 53 * hash + this.getParam().hashCode();
                }

                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static TcxApiStruct.TcxAction parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TcxApiStruct.TcxAction parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TcxApiStruct.TcxAction parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TcxApiStruct.TcxAction parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TcxApiStruct.TcxAction parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TcxApiStruct.TcxAction parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TcxApiStruct.TcxAction parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static TcxApiStruct.TcxAction parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static TcxApiStruct.TcxAction parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static TcxApiStruct.TcxAction parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static TcxApiStruct.TcxAction parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static TcxApiStruct.TcxAction parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public TcxApiStruct.TcxAction.Builder newBuilderForType() {
            return newBuilder();
        }

        public static TcxApiStruct.TcxAction.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static TcxApiStruct.TcxAction.Builder newBuilder(TcxApiStruct.TcxAction prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public TcxApiStruct.TcxAction.Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new TcxApiStruct.TcxAction.Builder() : (new TcxApiStruct.TcxAction.Builder()).mergeFrom(this);
        }

        protected TcxApiStruct.TcxAction.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            TcxApiStruct.TcxAction.Builder builder = new TcxApiStruct.TcxAction.Builder(parent);
            return builder;
        }

        public static TcxApiStruct.TcxAction getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<TcxApiStruct.TcxAction> parser() {
            return PARSER;
        }

        public Parser<TcxApiStruct.TcxAction> getParserForType() {
            return PARSER;
        }

        public TcxApiStruct.TcxAction getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<TcxApiStruct.TcxAction.Builder> implements TcxApiStruct.TcxActionOrBuilder {
            private Object method_;
            private Any param_;
            private SingleFieldBuilderV3<Any, Any.Builder, AnyOrBuilder> paramBuilder_;

            public static final Descriptors.Descriptor getDescriptor() {
                return TcxApiStruct.internal_static_api_TcxAction_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return TcxApiStruct.internal_static_api_TcxAction_fieldAccessorTable.ensureFieldAccessorsInitialized(TcxApiStruct.TcxAction.class, TcxApiStruct.TcxAction.Builder.class);
            }

            private Builder() {
                this.method_ = "";
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.method_ = "";
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (TcxApiStruct.TcxAction.alwaysUseFieldBuilders) {
                }

            }

            public TcxApiStruct.TcxAction.Builder clear() {
                super.clear();
                this.method_ = "";
                if (this.paramBuilder_ == null) {
                    this.param_ = null;
                } else {
                    this.param_ = null;
                    this.paramBuilder_ = null;
                }

                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return TcxApiStruct.internal_static_api_TcxAction_descriptor;
            }

            public TcxApiStruct.TcxAction getDefaultInstanceForType() {
                return TcxApiStruct.TcxAction.getDefaultInstance();
            }

            public TcxApiStruct.TcxAction build() {
                TcxApiStruct.TcxAction result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public TcxApiStruct.TcxAction buildPartial() {
                TcxApiStruct.TcxAction result = new TcxApiStruct.TcxAction(this);
                result.method_ = this.method_;
                if (this.paramBuilder_ == null) {
                    result.param_ = this.param_;
                } else {
                    result.param_ = this.paramBuilder_.build();
                }

                this.onBuilt();
                return result;
            }

            public TcxApiStruct.TcxAction.Builder clone() {
                return super.clone();
            }

            public TcxApiStruct.TcxAction.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            public TcxApiStruct.TcxAction.Builder clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            public TcxApiStruct.TcxAction.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            public TcxApiStruct.TcxAction.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            public TcxApiStruct.TcxAction.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            public TcxApiStruct.TcxAction.Builder mergeFrom(Message other) {
                if (other instanceof TcxApiStruct.TcxAction) {
                    return this.mergeFrom((TcxApiStruct.TcxAction)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public TcxApiStruct.TcxAction.Builder mergeFrom(TcxApiStruct.TcxAction other) {
                if (other == TcxApiStruct.TcxAction.getDefaultInstance()) {
                    return this;
                } else {
                    if (!other.getMethod().isEmpty()) {
                        this.method_ = other.method_;
                        this.onChanged();
                    }

                    if (other.hasParam()) {
                        this.mergeParam(other.getParam());
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                return true;
            }

            public TcxApiStruct.TcxAction.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                TcxApiStruct.TcxAction parsedMessage = null;

                try {
                    parsedMessage = (TcxApiStruct.TcxAction)TcxApiStruct.TcxAction.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (TcxApiStruct.TcxAction)e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public String getMethod() {
                Object ref = this.method_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    this.method_ = s;
                    return s;
                } else {
                    return (String)ref;
                }
            }

            public ByteString getMethodBytes() {
                Object ref = this.method_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.method_ = b;
                    return b;
                } else {
                    return (ByteString)ref;
                }
            }

            public TcxApiStruct.TcxAction.Builder setMethod(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.method_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public TcxApiStruct.TcxAction.Builder clearMethod() {
                this.method_ = TcxApiStruct.TcxAction.getDefaultInstance().getMethod();
                this.onChanged();
                return this;
            }

            public TcxApiStruct.TcxAction.Builder setMethodBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    TcxApiStruct.TcxAction.checkByteStringIsUtf8(value);
                    this.method_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public boolean hasParam() {
                return this.paramBuilder_ != null || this.param_ != null;
            }

            public Any getParam() {
                if (this.paramBuilder_ == null) {
                    return this.param_ == null ? Any.getDefaultInstance() : this.param_;
                } else {
                    return this.paramBuilder_.getMessage();
                }
            }

            public TcxApiStruct.TcxAction.Builder setParam(Any value) {
                if (this.paramBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.param_ = value;
                    this.onChanged();
                } else {
                    this.paramBuilder_.setMessage(value);
                }

                return this;
            }

            public TcxApiStruct.TcxAction.Builder setParam(Any.Builder builderForValue) {
                if (this.paramBuilder_ == null) {
                    this.param_ = builderForValue.build();
                    this.onChanged();
                } else {
                    this.paramBuilder_.setMessage(builderForValue.build());
                }

                return this;
            }

            public TcxApiStruct.TcxAction.Builder mergeParam(Any value) {
                if (this.paramBuilder_ == null) {
                    if (this.param_ != null) {
                        this.param_ = Any.newBuilder(this.param_).mergeFrom(value).buildPartial();
                    } else {
                        this.param_ = value;
                    }

                    this.onChanged();
                } else {
                    this.paramBuilder_.mergeFrom(value);
                }

                return this;
            }

            public TcxApiStruct.TcxAction.Builder clearParam() {
                if (this.paramBuilder_ == null) {
                    this.param_ = null;
                    this.onChanged();
                } else {
                    this.param_ = null;
                    this.paramBuilder_ = null;
                }

                return this;
            }

            public Any.Builder getParamBuilder() {
                this.onChanged();
                return this.getParamFieldBuilder().getBuilder();
            }

            public AnyOrBuilder getParamOrBuilder() {
                if (this.paramBuilder_ != null) {
                    return this.paramBuilder_.getMessageOrBuilder();
                } else {
                    return this.param_ == null ? Any.getDefaultInstance() : this.param_;
                }
            }

            private SingleFieldBuilderV3<Any, Any.Builder, AnyOrBuilder> getParamFieldBuilder() {
                if (this.paramBuilder_ == null) {
                    this.paramBuilder_ = new SingleFieldBuilderV3<>(this.getParam(), this.getParentForChildren(), this.isClean());
                    this.param_ = null;
                }

                return this.paramBuilder_;
            }

            public final TcxApiStruct.TcxAction.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            public final TcxApiStruct.TcxAction.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }
    }

    public interface InitTokenCoreXParamOrBuilder extends MessageOrBuilder {
        String getFileDir();

        ByteString getFileDirBytes();

        String getXpubCommonKey();

        ByteString getXpubCommonKeyBytes();

        String getXpubCommonIv();

        ByteString getXpubCommonIvBytes();

        boolean getIsDebug();
    }

    public static final class InitTokenCoreXParam extends GeneratedMessageV3 implements TcxApiStruct.InitTokenCoreXParamOrBuilder {
        private static final long serialVersionUID = 0L;
        public static final int FILEDIR_FIELD_NUMBER = 1;
        private volatile Object fileDir_;
        public static final int XPUBCOMMONKEY_FIELD_NUMBER = 2;
        private volatile Object xpubCommonKey_;
        public static final int XPUBCOMMONIV_FIELD_NUMBER = 3;
        private volatile Object xpubCommonIv_;
        public static final int ISDEBUG_FIELD_NUMBER = 4;
        private boolean isDebug_;
        private byte memoizedIsInitialized;
        private static final TcxApiStruct.InitTokenCoreXParam DEFAULT_INSTANCE = new TcxApiStruct.InitTokenCoreXParam();
        private static final Parser<TcxApiStruct.InitTokenCoreXParam> PARSER = new AbstractParser<TcxApiStruct.InitTokenCoreXParam>() {
            public TcxApiStruct.InitTokenCoreXParam parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new TcxApiStruct.InitTokenCoreXParam(input, extensionRegistry);
            }
        };

        private InitTokenCoreXParam(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        private InitTokenCoreXParam() {
            this.memoizedIsInitialized = -1;
            this.fileDir_ = "";
            this.xpubCommonKey_ = "";
            this.xpubCommonIv_ = "";
        }

        protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new TcxApiStruct.InitTokenCoreXParam();
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private InitTokenCoreXParam(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            } else {
                boolean done = false;
                UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();

                try {
                    while(!done) {
                        try {
                            int tag = input.readTag();
                            switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                this.fileDir_ = input.readStringRequireUtf8();
                                break;
                            case 18:
                                this.xpubCommonKey_ = input.readStringRequireUtf8();
                                break;
                            case 26:
                                this.xpubCommonIv_ = input.readStringRequireUtf8();
                                break;
                            case 32:
                                this.isDebug_ = input.readBool();
                                break;
                            default:
                                if (!this.parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                                    done = true;
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            throw e.setUnfinishedMessage(this);
                        } catch (IOException e) {
                            throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
                        }
                    }
                } finally {
                    this.unknownFields = unknownFieldsBuilder.build();
                    this.makeExtensionsImmutable();
                }

            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return TcxApiStruct.internal_static_api_InitTokenCoreXParam_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return TcxApiStruct.internal_static_api_InitTokenCoreXParam_fieldAccessorTable.ensureFieldAccessorsInitialized(TcxApiStruct.InitTokenCoreXParam.class, TcxApiStruct.InitTokenCoreXParam.Builder.class);
        }

        public String getFileDir() {
            Object ref = this.fileDir_;
            if (ref instanceof String) {
                return (String)ref;
            } else {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                this.fileDir_ = s;
                return s;
            }
        }

        public ByteString getFileDirBytes() {
            Object ref = this.fileDir_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.fileDir_ = b;
                return b;
            } else {
                return (ByteString)ref;
            }
        }

        public String getXpubCommonKey() {
            Object ref = this.xpubCommonKey_;
            if (ref instanceof String) {
                return (String)ref;
            } else {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                this.xpubCommonKey_ = s;
                return s;
            }
        }

        public ByteString getXpubCommonKeyBytes() {
            Object ref = this.xpubCommonKey_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.xpubCommonKey_ = b;
                return b;
            } else {
                return (ByteString)ref;
            }
        }

        public String getXpubCommonIv() {
            Object ref = this.xpubCommonIv_;
            if (ref instanceof String) {
                return (String)ref;
            } else {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                this.xpubCommonIv_ = s;
                return s;
            }
        }

        public ByteString getXpubCommonIvBytes() {
            Object ref = this.xpubCommonIv_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.xpubCommonIv_ = b;
                return b;
            } else {
                return (ByteString)ref;
            }
        }

        public boolean getIsDebug() {
            return this.isDebug_;
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if (!this.getFileDirBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 1, this.fileDir_);
            }

            if (!this.getXpubCommonKeyBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 2, this.xpubCommonKey_);
            }

            if (!this.getXpubCommonIvBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 3, this.xpubCommonIv_);
            }

            if (this.isDebug_) {
                output.writeBool(4, this.isDebug_);
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (!this.getFileDirBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(1, this.fileDir_);
                }

                if (!this.getXpubCommonKeyBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(2, this.xpubCommonKey_);
                }

                if (!this.getXpubCommonIvBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(3, this.xpubCommonIv_);
                }

                if (this.isDebug_) {
                    size += CodedOutputStream.computeBoolSize(4, this.isDebug_);
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof TcxApiStruct.InitTokenCoreXParam)) {
                return super.equals(obj);
            } else {
                TcxApiStruct.InitTokenCoreXParam other = (TcxApiStruct.InitTokenCoreXParam)obj;
                if (!this.getFileDir().equals(other.getFileDir())) {
                    return false;
                } else if (!this.getXpubCommonKey().equals(other.getXpubCommonKey())) {
                    return false;
                } else if (!this.getXpubCommonIv().equals(other.getXpubCommonIv())) {
                    return false;
                } else if (this.getIsDebug() != other.getIsDebug()) {
                    return false;
                } else {
                    return this.unknownFields.equals(other.unknownFields);
                }
            }
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 41;
                hash = 19 * hash + getDescriptor().hashCode();
                hash = 37 * hash + 1;
                hash = 53 * hash + this.getFileDir().hashCode();
                hash = 37 * hash + 2;
                hash = 53 * hash + this.getXpubCommonKey().hashCode();
                hash = 37 * hash + 3;
                hash = 53 * hash + this.getXpubCommonIv().hashCode();
                hash = 37 * hash + 4;
                hash = 53 * hash + Internal.hashBoolean(this.getIsDebug());
                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static TcxApiStruct.InitTokenCoreXParam parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TcxApiStruct.InitTokenCoreXParam parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TcxApiStruct.InitTokenCoreXParam parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TcxApiStruct.InitTokenCoreXParam parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TcxApiStruct.InitTokenCoreXParam parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TcxApiStruct.InitTokenCoreXParam parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TcxApiStruct.InitTokenCoreXParam parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static TcxApiStruct.InitTokenCoreXParam parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static TcxApiStruct.InitTokenCoreXParam parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static TcxApiStruct.InitTokenCoreXParam parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static TcxApiStruct.InitTokenCoreXParam parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static TcxApiStruct.InitTokenCoreXParam parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public TcxApiStruct.InitTokenCoreXParam.Builder newBuilderForType() {
            return newBuilder();
        }

        public static TcxApiStruct.InitTokenCoreXParam.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static TcxApiStruct.InitTokenCoreXParam.Builder newBuilder(TcxApiStruct.InitTokenCoreXParam prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public TcxApiStruct.InitTokenCoreXParam.Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new TcxApiStruct.InitTokenCoreXParam.Builder() : (new TcxApiStruct.InitTokenCoreXParam.Builder()).mergeFrom(this);
        }

        protected TcxApiStruct.InitTokenCoreXParam.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            TcxApiStruct.InitTokenCoreXParam.Builder builder = new TcxApiStruct.InitTokenCoreXParam.Builder(parent);
            return builder;
        }

        public static TcxApiStruct.InitTokenCoreXParam getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<TcxApiStruct.InitTokenCoreXParam> parser() {
            return PARSER;
        }

        public Parser<TcxApiStruct.InitTokenCoreXParam> getParserForType() {
            return PARSER;
        }

        public TcxApiStruct.InitTokenCoreXParam getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<TcxApiStruct.InitTokenCoreXParam.Builder> implements TcxApiStruct.InitTokenCoreXParamOrBuilder {
            private Object fileDir_;
            private Object xpubCommonKey_;
            private Object xpubCommonIv_;
            private boolean isDebug_;

            public static final Descriptors.Descriptor getDescriptor() {
                return TcxApiStruct.internal_static_api_InitTokenCoreXParam_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return TcxApiStruct.internal_static_api_InitTokenCoreXParam_fieldAccessorTable.ensureFieldAccessorsInitialized(TcxApiStruct.InitTokenCoreXParam.class, TcxApiStruct.InitTokenCoreXParam.Builder.class);
            }

            private Builder() {
                this.fileDir_ = "";
                this.xpubCommonKey_ = "";
                this.xpubCommonIv_ = "";
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.fileDir_ = "";
                this.xpubCommonKey_ = "";
                this.xpubCommonIv_ = "";
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (TcxApiStruct.InitTokenCoreXParam.alwaysUseFieldBuilders) {
                }

            }

            public TcxApiStruct.InitTokenCoreXParam.Builder clear() {
                super.clear();
                this.fileDir_ = "";
                this.xpubCommonKey_ = "";
                this.xpubCommonIv_ = "";
                this.isDebug_ = false;
                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return TcxApiStruct.internal_static_api_InitTokenCoreXParam_descriptor;
            }

            public TcxApiStruct.InitTokenCoreXParam getDefaultInstanceForType() {
                return TcxApiStruct.InitTokenCoreXParam.getDefaultInstance();
            }

            public TcxApiStruct.InitTokenCoreXParam build() {
                TcxApiStruct.InitTokenCoreXParam result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public TcxApiStruct.InitTokenCoreXParam buildPartial() {
                TcxApiStruct.InitTokenCoreXParam result = new TcxApiStruct.InitTokenCoreXParam(this);
                result.fileDir_ = this.fileDir_;
                result.xpubCommonKey_ = this.xpubCommonKey_;
                result.xpubCommonIv_ = this.xpubCommonIv_;
                result.isDebug_ = this.isDebug_;
                this.onBuilt();
                return result;
            }

            public TcxApiStruct.InitTokenCoreXParam.Builder clone() {
                return super.clone();
            }

            public TcxApiStruct.InitTokenCoreXParam.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            public TcxApiStruct.InitTokenCoreXParam.Builder clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            public TcxApiStruct.InitTokenCoreXParam.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            public TcxApiStruct.InitTokenCoreXParam.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            public TcxApiStruct.InitTokenCoreXParam.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            public TcxApiStruct.InitTokenCoreXParam.Builder mergeFrom(Message other) {
                if (other instanceof TcxApiStruct.InitTokenCoreXParam) {
                    return this.mergeFrom((TcxApiStruct.InitTokenCoreXParam)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public TcxApiStruct.InitTokenCoreXParam.Builder mergeFrom(TcxApiStruct.InitTokenCoreXParam other) {
                if (other == TcxApiStruct.InitTokenCoreXParam.getDefaultInstance()) {
                    return this;
                } else {
                    if (!other.getFileDir().isEmpty()) {
                        this.fileDir_ = other.fileDir_;
                        this.onChanged();
                    }

                    if (!other.getXpubCommonKey().isEmpty()) {
                        this.xpubCommonKey_ = other.xpubCommonKey_;
                        this.onChanged();
                    }

                    if (!other.getXpubCommonIv().isEmpty()) {
                        this.xpubCommonIv_ = other.xpubCommonIv_;
                        this.onChanged();
                    }

                    if (other.getIsDebug()) {
                        this.setIsDebug(other.getIsDebug());
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                return true;
            }

            public TcxApiStruct.InitTokenCoreXParam.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                TcxApiStruct.InitTokenCoreXParam parsedMessage = null;

                try {
                    parsedMessage = (TcxApiStruct.InitTokenCoreXParam)TcxApiStruct.InitTokenCoreXParam.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (TcxApiStruct.InitTokenCoreXParam)e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public String getFileDir() {
                Object ref = this.fileDir_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    this.fileDir_ = s;
                    return s;
                } else {
                    return (String)ref;
                }
            }

            public ByteString getFileDirBytes() {
                Object ref = this.fileDir_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.fileDir_ = b;
                    return b;
                } else {
                    return (ByteString)ref;
                }
            }

            public TcxApiStruct.InitTokenCoreXParam.Builder setFileDir(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.fileDir_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public TcxApiStruct.InitTokenCoreXParam.Builder clearFileDir() {
                this.fileDir_ = TcxApiStruct.InitTokenCoreXParam.getDefaultInstance().getFileDir();
                this.onChanged();
                return this;
            }

            public TcxApiStruct.InitTokenCoreXParam.Builder setFileDirBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    TcxApiStruct.InitTokenCoreXParam.checkByteStringIsUtf8(value);
                    this.fileDir_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public String getXpubCommonKey() {
                Object ref = this.xpubCommonKey_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    this.xpubCommonKey_ = s;
                    return s;
                } else {
                    return (String)ref;
                }
            }

            public ByteString getXpubCommonKeyBytes() {
                Object ref = this.xpubCommonKey_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.xpubCommonKey_ = b;
                    return b;
                } else {
                    return (ByteString)ref;
                }
            }

            public TcxApiStruct.InitTokenCoreXParam.Builder setXpubCommonKey(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.xpubCommonKey_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public TcxApiStruct.InitTokenCoreXParam.Builder clearXpubCommonKey() {
                this.xpubCommonKey_ = TcxApiStruct.InitTokenCoreXParam.getDefaultInstance().getXpubCommonKey();
                this.onChanged();
                return this;
            }

            public TcxApiStruct.InitTokenCoreXParam.Builder setXpubCommonKeyBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    TcxApiStruct.InitTokenCoreXParam.checkByteStringIsUtf8(value);
                    this.xpubCommonKey_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public String getXpubCommonIv() {
                Object ref = this.xpubCommonIv_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    this.xpubCommonIv_ = s;
                    return s;
                } else {
                    return (String)ref;
                }
            }

            public ByteString getXpubCommonIvBytes() {
                Object ref = this.xpubCommonIv_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.xpubCommonIv_ = b;
                    return b;
                } else {
                    return (ByteString)ref;
                }
            }

            public TcxApiStruct.InitTokenCoreXParam.Builder setXpubCommonIv(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.xpubCommonIv_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public TcxApiStruct.InitTokenCoreXParam.Builder clearXpubCommonIv() {
                this.xpubCommonIv_ = TcxApiStruct.InitTokenCoreXParam.getDefaultInstance().getXpubCommonIv();
                this.onChanged();
                return this;
            }

            public TcxApiStruct.InitTokenCoreXParam.Builder setXpubCommonIvBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    TcxApiStruct.InitTokenCoreXParam.checkByteStringIsUtf8(value);
                    this.xpubCommonIv_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public boolean getIsDebug() {
                return this.isDebug_;
            }

            public TcxApiStruct.InitTokenCoreXParam.Builder setIsDebug(boolean value) {
                this.isDebug_ = value;
                this.onChanged();
                return this;
            }

            public TcxApiStruct.InitTokenCoreXParam.Builder clearIsDebug() {
                this.isDebug_ = false;
                this.onChanged();
                return this;
            }

            public final TcxApiStruct.InitTokenCoreXParam.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            public final TcxApiStruct.InitTokenCoreXParam.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }
    }
}
