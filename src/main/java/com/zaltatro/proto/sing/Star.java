/*
 * Defines Java classes for one protobuf schema: the StarType enum and five message types. StarInfo
 * nests a Scommon.PlayerBase, a signed 64-bit opusId and a string opusName. CStarList carries
 * paging numbers and a StarType filter, CTopStarList carries one size, and SStarList and
 * STopStarList carry repeated StarInfo entries, the latter with a more flag. Star's static block
 * parses an embedded schema, and its callback fills static descriptor and reflection-table fields
 * that every nested getDescriptor and internalGetFieldAccessorTable reads. Each message is
 * immutable once built: bytes enter through its PARSER and objects through its Builder.
 * Optional-field presence lives in bitField0_, and writeTo emits only fields whose bit is set,
 * then any unknown fields kept from parsing.
 */
package com.zaltatro.proto.sing;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holder for the file-level descriptor, the enum and the five message types. Star itself has no
 * instances. Its static initializer has to finish before any nested type can answer getDescriptor,
 * because those methods read the static fields that the initializer fills in.
 */
public final class Star {

    /**
     * A private constructor, so nothing outside this class can instantiate it. Everything useful
     * is static or nested.
     */
    private Star() {
    }

    /**
     * The body is empty, so the registry passed in comes back unchanged. The method stays so that
     * callers can register extensions for every schema file the same way.
     */
    public static void registerAllExtensions(
            ExtensionRegistry registry) {
    }

    /**
     * Returns the file descriptor that the assigner callback stored during Star's static
     * initialization. Calling this static method triggers that initialization first, so callers
     * outside Star see a filled value.
     */
    public static Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }

    /**
     * Declared without an initializer and assigned only inside the assigner callback below. An
     * initializer here would run at this textual position, before the static block, so it would
     * not wipe the value.
     */
    private static Descriptors.FileDescriptor
            descriptor;

    static {
        // Holds the serialized schema for this file as string literals joined into one array
        // element. internalBuildGeneratedFileFrom turns it back into bytes and parses it. The
        // message order inside it is what the get(0) to get(4) lookups in the assigner depend on.
        // The field order inside it is what the name arrays passed to each FieldAccessorTable
        // depend on.
        String[] descriptorData = {
                "\n\nstar.proto\022\024com.kugou.proto.sing\032\rscommon.proto\"a\n\010StarInfo\022" +
                        "3\n\006player\030\001 \001(\0132#.com.zaltatro.proto.sing.Player" +
                        "Base\022\016\n\006opusId\030\002 \001(\022\022\020\n\010opusName\030\003 \001(\t\"]" +
                        "\n\tCStarList\022\014\n\004page\030\001 \001(\021\022\020\n\010pageSize\030\002 " +
                        "\001(\021\0220\n\010starType\030\003 \001(\0162\036.com.kugou.proto.s" +
                        "ing.StarType\"=\n\tSStarList\0220\n\010starInfo\030\001 " +
                        "\003(\0132\036.com.kugou.proto.sing.StarInfo\"\034\n\014C" +
                        "TopStarList\022\014\n\004size\030\001 \001(\021\"N\n\014STopStarLis" +
                        "t\0220\n\010starInfo\030\001 \003(\0132\036.com.kugou.proto.si" +
                        "ng.StarInfo\022\014\n\004more\030\002 \001(\010*-\n\010StarType\022\007\n" +
                        "\003All\020\001\022\014\n\010SINGSTAR\020\002\022\n\n\006FXSTAR\020\003"
        };
        // The library calls this callback once the schema bytes have been parsed and linked
        // against the dependency. It is the only place that fills descriptor and the per-message
        // static fields, so those fields stay null until it runs.
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    public ExtensionRegistry assignDescriptors(
                            Descriptors.FileDescriptor root) {
                        // Must come first, because each getDescriptor() call below reads this
                        // field. If it moved lower, the first lookup would dereference null.
                        descriptor = root;
                        // Message index 0 in the parsed schema is bound to StarInfo. The indices 0
                        // to 4 follow the order of the messages in the schema, so a wrong index
                        // would attach another message's descriptor to this class.
                        internal_static_com_zaltatro_proto_sing_StarInfo_descriptor =
                                getDescriptor().getMessageTypes().get(0);
                        // The names are camel-cased field names that the reflection table uses to
                        // find accessor methods. For example, "Player" resolves to hasPlayer,
                        // getPlayer and setPlayer on both StarInfo and StarInfo.Builder. The
                        // entries must line up with the field order in the descriptor: player,
                        // opusId, opusName.
                        internal_static_com_zaltatro_proto_sing_StarInfo_fieldAccessorTable = new
                                GeneratedMessage.FieldAccessorTable(
                                internal_static_com_zaltatro_proto_sing_StarInfo_descriptor,
                                new String[]{"Player", "OpusId", "OpusName",});
                        // Index 1 is bound to CStarList. Its reflection names Page, PageSize and
                        // StarType map to getPage, getPageSize, getStarType and the matching
                        // setters and clearers on the builder.
                        internal_static_com_zaltatro_proto_sing_CStarList_descriptor =
                                getDescriptor().getMessageTypes().get(1);
                        internal_static_com_zaltatro_proto_sing_CStarList_fieldAccessorTable = new
                                GeneratedMessage.FieldAccessorTable(
                                internal_static_com_zaltatro_proto_sing_CStarList_descriptor,
                                new String[]{"Page", "PageSize", "StarType",});
                        // Index 2 is bound to SStarList. Its single repeated field name StarInfo
                        // resolves to list accessors such as getStarInfoList, getStarInfoCount and
                        // addStarInfo.
                        internal_static_com_zaltatro_proto_sing_SStarList_descriptor =
                                getDescriptor().getMessageTypes().get(2);
                        internal_static_com_zaltatro_proto_sing_SStarList_fieldAccessorTable = new
                                GeneratedMessage.FieldAccessorTable(
                                internal_static_com_zaltatro_proto_sing_SStarList_descriptor,
                                new String[]{"StarInfo",});
                        // Index 3 is bound to CTopStarList, with one field name, Size, which
                        // resolves to hasSize, getSize and setSize.
                        internal_static_com_zaltatro_proto_sing_CTopStarList_descriptor =
                                getDescriptor().getMessageTypes().get(3);
                        internal_static_com_zaltatro_proto_sing_CTopStarList_fieldAccessorTable =
                                new
                                        GeneratedMessage.FieldAccessorTable(
                                        internal_static_com_zaltatro_proto_sing_CTopStarList_descriptor,
                                        new String[]{"Size",});
                        // Index 4 is bound to STopStarList. Its names StarInfo and More follow the
                        // field order in the schema: the repeated list first, then the bool.
                        internal_static_com_zaltatro_proto_sing_STopStarList_descriptor =
                                getDescriptor().getMessageTypes().get(4);
                        internal_static_com_zaltatro_proto_sing_STopStarList_fieldAccessorTable =
                                new
                                        GeneratedMessage.FieldAccessorTable(
                                        internal_static_com_zaltatro_proto_sing_STopStarList_descriptor,
                                        new String[]{"StarInfo", "More",});
                        return null;
                    }
                };
        // Parses descriptorData and links it with the dependency array, then runs the assigner.
        // Calling Scommon.getDescriptor() here makes Scommon's own schema exist first, which
        // StarInfo's player field needs so that its type can be resolved during linking.
        Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new Descriptors.FileDescriptor[]{
                                Scommon.getDescriptor(),
                        }, assigner);
    }

    /**
     * The enum's constants pair a position in the descriptor's value list (index) with the number
     * written on the wire (value). Most lookups go by number; only the descriptor-based methods go
     * by index.
     */
    public enum StarType
            implements ProtocolMessageEnum {

        /**
         * No constant has number 0. This is why CStarList's initFields and Builder use All (number
         * 1) as the default instead of a zero value.
         */
        All(0, 1), SINGSTAR(1, 2), FXSTAR(2, 3),;


        /**
         * Returns the wire number, not the ordinal: SINGSTAR gives 2. writeTo and
         * getSerializedSize in CStarList use this value.
         */
        public final int
        getNumber() {
            return value;
        }

        /**
         * Maps wire numbers to constants and returns null for anything outside 1..3. For example,
         * valueOf(3) gives FXSTAR, while valueOf(0) or valueOf(7) give null. The CStarList parser
         * checks for that null.
         */
        public static StarType valueOf(int value) {
            switch (value) {
                case 1:
                    return All;
                case 2:
                    return SINGSTAR;
                case 3:
                    return FXSTAR;
                default:
                    return null;
            }
        }

        /**
         * Exposes number-to-constant lookup to the runtime, for code that handles enum fields
         * generically without knowing this type.
         */
        public static Internal.EnumLiteMap<StarType>
        internalGetValueMap() {
            return internalValueMap;
        }

        /**
         * The map delegates to valueOf(int), so it inherits the null result for unknown numbers
         * instead of throwing.
         */
        private static Internal.EnumLiteMap<StarType>
                internalValueMap =
                new Internal.EnumLiteMap<StarType>() {
                    public StarType findValueByNumber(int number) {
                        return StarType.valueOf(number);
                    }
                };

        /**
         * Looks up by index rather than number. FXSTAR has index 2, so it reads the third entry of
         * the enum descriptor's value list, whose number is 3.
         */
        public final Descriptors.EnumValueDescriptor
        getValueDescriptor() {
            return getDescriptor().getValues().get(index);
        }

        public final Descriptors.EnumDescriptor
        getDescriptorForType() {
            return getDescriptor();
        }

        /**
         * Takes the first enum declared in Star's file descriptor. Calling it forces Star's static
         * initialization if that has not happened yet.
         */
        public static final Descriptors.EnumDescriptor
        getDescriptor() {
            return Star.getDescriptor().getEnumTypes().get(0);
        }

        /**
         * Cached because values() allocates a new array on every call.
         * valueOf(EnumValueDescriptor) indexes this array instead.
         */
        private static final StarType[] VALUES = values();

        /**
         * Converts a descriptor value back to a constant. For example, a descriptor whose
         * getIndex() is 1 yields VALUES[1], which is SINGSTAR.
         */
        public static StarType valueOf(
                Descriptors.EnumValueDescriptor desc) {
            // Identity comparison: a value descriptor that belongs to any other enum type is
            // rejected before its index is used, so a foreign index cannot pick an unrelated
            // constant.
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException(
                        "EnumValueDescriptor is not for this type.");
            }
            return VALUES[desc.getIndex()];
        }

        private final int index;
        private final int value;

        /**
         * Each constant is built once with its fixed index and number. The two are never changed
         * afterwards, since both fields are final.
         */
        private StarType(int index, int value) {
            this.index = index;
            this.value = value;
        }

        /**
         * Compile-time copies of the wire numbers, usable as switch labels. They must agree with
         * the second constructor argument of each constant.
         */
        public static final int All_VALUE = 1;
        public static final int SINGSTAR_VALUE = 2;
        public static final int FXSTAR_VALUE = 3;

    }

    /**
     * Read-only view implemented both by StarInfo and by StarInfo.Builder, so code that only reads
     * fields can accept either a finished message or one still being assembled.
     */
    public interface StarInfoOrBuilder
            extends MessageOrBuilder {

        /**
         * <code>optional .com.zaltatro.proto.sing.PlayerBase player = 1;</code>
         */
        boolean hasPlayer();

        /**
         * <code>optional .com.zaltatro.proto.sing.PlayerBase player = 1;</code>
         */
        Scommon.PlayerBase getPlayer();

        /**
         * <code>optional .com.zaltatro.proto.sing.PlayerBase player = 1;</code>
         */
        Scommon.PlayerBaseOrBuilder
        getPlayerOrBuilder();

        /**
         * <code>optional sint64 opusId = 2;</code>
         */
        boolean hasOpusId();

        /**
         * <code>optional sint64 opusId = 2;</code>
         */
        long getOpusId();

        /**
         * <code>optional string opusName = 3;</code>
         */
        boolean hasOpusName();

        /**
         * <code>optional string opusName = 3;</code>
         */
        String getOpusName();

        /**
         * <code>optional string opusName = 3;</code>
         */
        ByteString
        getOpusNameBytes();
    }

    /**
     * Protobuf type {@code com.zaltatro.proto.sing.StarInfo}
     */
    public static final class StarInfo
            extends GeneratedMessage
            implements StarInfoOrBuilder {
        // Use StarInfo.newBuilder() to construct.
        private StarInfo(GeneratedMessage.Builder<?> builder) {
            // Used by Builder.buildPartial. The superclass receives the builder, and only its
            // unknown fields are taken here; buildPartial copies the field values and presence
            // bits afterwards.
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        /**
         * Used only by the static block at the end of StarInfo to create the default instance. The
         * argument is ignored, and fields keep their Java defaults until initFields runs.
         */
        private StarInfo(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        /**
         * The shared empty message, returned for absent defaults. Builder.mergeFrom compares
         * against it by identity to skip work.
         */
        private static final StarInfo defaultInstance;

        public static StarInfo getDefaultInstance() {
            return defaultInstance;
        }

        public StarInfo getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * Holds fields read from input whose numbers this schema does not define. writeTo appends
         * them after the known fields, so they survive a parse-and-rewrite cycle.
         */
        private final UnknownFieldSet unknownFields;

        @Override
        public final UnknownFieldSet
        getUnknownFields() {
            return this.unknownFields;
        }

        /**
         * Parses one StarInfo from the stream. Each tag is dispatched to the matching field until
         * end of input or an end-group tag. Anything unrecognized goes into unknownFields.
         */
        private StarInfo(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Sets defaults before reading, so fields missing from the input read as the
            // PlayerBase default instance, 0 and "" rather than null.
            initFields();
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    // readTag returns 0 at the end of input. Any other tag is the field number
                    // shifted left by 3, plus the wire type.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // In Java a switch picks the matching case regardless of the order in
                        // which cases are written, so this default is taken only for tags other
                        // than 0, 10, 16 and 26. parseUnknownField keeps the field and returns
                        // false on an end-group tag, which ends this message.
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        // 10 is field 1 with wire type 2 (1<<3 | 2), a length-delimited embedded
                        // message. If player already appeared earlier in the same input, the new
                        // occurrence is merged onto the old one field by field instead of
                        // replacing it.
                        case 10: {
                            Scommon.PlayerBase.Builder subBuilder = null;
                            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                                subBuilder = player_.toBuilder();
                            }
                            player_ = input.readMessage(Scommon.PlayerBase.PARSER, extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(player_);
                                player_ = subBuilder.buildPartial();
                            }
                            bitField0_ |= 0x00000001;
                            break;
                        }
                        // 16 is field 2 as a varint (2<<3 | 0). readSInt64 undoes the zigzag
                        // encoding, so wire value 1 becomes -1 and 2 becomes 1. A later occurrence
                        // of the field overwrites an earlier one.
                        case 16: {
                            bitField0_ |= 0x00000002;
                            opusId_ = input.readSInt64();
                            break;
                        }
                        // 26 is field 3, length-delimited (3<<3 | 2). The raw bytes are stored as
                        // a ByteString, and conversion to a Java String waits until getOpusName is
                        // called.
                        case 26: {
                            bitField0_ |= 0x00000004;
                            opusName_ = input.readBytes();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaches the partly filled message to the exception, so a caller such as
                // Builder.mergeFrom(CodedInputStream, ...) can keep the fields read before the
                // error.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // Any other I/O error is rewrapped as InvalidProtocolBufferException with the same
                // message, so callers of the parser handle a single exception type.
                throw new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            } finally {
                // Runs on success and failure alike, so even an unfinished message carries
                // whatever unknown fields were collected before the error.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        /**
         * Returns the descriptor stored by Star's assigner. It is null only if Star's static block
         * has not run, which reading the field prevents.
         */
        public static final Descriptors.Descriptor
        getDescriptor() {
            return Star.internal_static_com_zaltatro_proto_sing_StarInfo_descriptor;
        }

        /**
         * Binds the shared reflection table to StarInfo and its Builder the first time it is
         * needed, then returns the same table on later calls.
         */
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return Star.internal_static_com_zaltatro_proto_sing_StarInfo_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            StarInfo.class, StarInfo.Builder.class);
        }

        /**
         * Entry point for every parseFrom and parseDelimitedFrom overload below. parsePartialFrom
         * only runs the parsing constructor. The initialization check that AbstractParser adds in
         * parseFrom always passes here, because isInitialized always returns true.
         */
        public static Parser<StarInfo> PARSER =
                new AbstractParser<StarInfo>() {
                    public StarInfo parsePartialFrom(
                            CodedInputStream input,
                            ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new StarInfo(input, extensionRegistry);
                    }
                };

        @Override
        public Parser<StarInfo> getParserForType() {
            return PARSER;
        }

        /**
         * Presence bits for the built message: 0x1 for player, 0x2 for opusId, 0x4 for opusName.
         * The parsing constructor or buildPartial sets them, and writeTo, getSerializedSize and
         * the has methods read them.
         */
        private int bitField0_;
        public static final int PLAYER_FIELD_NUMBER = 1;
        /**
         * Holds the PlayerBase default instance when the field is absent, either from initFields
         * or from the builder's starting value.
         */
        private Scommon.PlayerBase player_;

        /**
         * <code>optional .com.zaltatro.proto.sing.PlayerBase player = 1;</code>
         */
        public boolean hasPlayer() {
            // Tells an absent player apart from one explicitly set to an empty PlayerBase.
            // getPlayer alone cannot make that distinction.
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        /**
         * <code>optional .com.zaltatro.proto.sing.PlayerBase player = 1;</code>
         */
        public Scommon.PlayerBase getPlayer() {
            // Returns the stored value even when hasPlayer is false. In that case a parsed message
            // gives the default instance, so check hasPlayer when absence matters.
            return player_;
        }

        /**
         * <code>optional .com.zaltatro.proto.sing.PlayerBase player = 1;</code>
         */
        public Scommon.PlayerBaseOrBuilder
        getPlayerOrBuilder() {
            return player_;
        }

        public static final int OPUSID_FIELD_NUMBER = 2;
        /**
         * Reads 0 when the field is absent; hasOpusId separates an absent id from an explicit 0.
         */
        private long opusId_;

        /**
         * <code>optional sint64 opusId = 2;</code>
         */
        public boolean hasOpusId() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        /**
         * <code>optional sint64 opusId = 2;</code>
         */
        public long getOpusId() {
            return opusId_;
        }

        public static final int OPUSNAME_FIELD_NUMBER = 3;
        /**
         * Holds either a String or a ByteString. Parsing stores bytes, and the two getters below
         * swap the stored form to whichever one was last requested.
         */
        private Object opusName_;

        /**
         * <code>optional string opusName = 3;</code>
         */
        public boolean hasOpusName() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }

        /**
         * <code>optional string opusName = 3;</code>
         */
        public String getOpusName() {
            // Decodes stored bytes as UTF-8 on demand. The String replaces the bytes only when
            // they are valid UTF-8; otherwise each call decodes again and the original bytes stay
            // stored for writeTo.
            Object ref = opusName_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    opusName_ = s;
                }
                return s;
            }
        }

        /**
         * <code>optional string opusName = 3;</code>
         */
        public ByteString
        getOpusNameBytes() {
            // Encodes a stored String to UTF-8 once and keeps the ByteString in its place. writeTo
            // and getSerializedSize call this, so serializing leaves the field in byte form.
            Object ref = opusName_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                opusName_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Defaults shared by the parsing constructor and the default instance. They must match the
         * Builder's field initializers and clear(), or a freshly built empty message would differ
         * from getDefaultInstance().
         */
        private void initFields() {
            player_ = Scommon.PlayerBase.getDefaultInstance();
            opusId_ = 0L;
            opusName_ = "";
        }

        /**
         * Three-state cache: -1 means not checked yet, 1 means initialized, 0 means not
         * initialized.
         */
        private byte memoizedIsInitialized = -1;

        /**
         * StarInfo has no required fields, so nothing is checked. The first call stores 1 and
         * every later call returns true from the cache.
         */
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * The getSerializedSize() call only fills memoizedSerializedSize before any bytes are
         * written. Fields are then written in field-number order, each only if its presence bit is
         * set, and unknown fields come last.
         */
        public void writeTo(CodedOutputStream output)
                throws IOException {
            getSerializedSize();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeMessage(1, player_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeSInt64(2, opusId_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                // Goes through getOpusNameBytes, which converts a String value to bytes and keeps
                // the bytes.
                output.writeBytes(3, getOpusNameBytes());
            }
            getUnknownFields().writeTo(output);
        }

        /**
         * -1 means the size has not been computed yet. A built message's field values are never
         * reassigned apart from opusName_ switching between String and ByteString, which encode to
         * the same bytes, so the cached value stays accurate.
         */
        private int memoizedSerializedSize = -1;

        /**
         * Adds up the encoded size of each present field plus unknown fields, then caches the
         * result. For example, with only opusId = -1 present: the tag takes 1 byte and the zigzag
         * value 1 takes 1 byte, giving 2. A present player adds 1 tag byte, a varint length, and
         * the player's own size.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeMessageSize(1, player_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .computeSInt64Size(2, opusId_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                size += CodedOutputStream
                        .computeBytesSize(3, getOpusNameBytes());
            }
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        private static final long serialVersionUID = 0L;

        /**
         * Java serialization writes whatever object the superclass returns here, so the private
         * fields of this class are not written directly.
         */
        @Override
        protected Object writeReplace()
                throws java.io.ObjectStreamException {
            return super.writeReplace();
        }

        /**
         * Each static parse overload delegates to PARSER with the same arguments. Malformed bytes
         * raise InvalidProtocolBufferException, and the overloads with a registry pass it through
         * to nested parsing.
         */
        public static StarInfo parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static StarInfo parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static StarInfo parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static StarInfo parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        /**
         * Reads the stream to its end as one message, so it suits input that holds exactly one
         * StarInfo.
         */
        public static StarInfo parseFrom(InputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static StarInfo parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Expects a varint length prefix before the message and reads only that many bytes, so
         * several messages can follow each other in one stream. It returns null when the stream is
         * already at its end.
         */
        public static StarInfo parseDelimitedFrom(InputStream input)
                throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static StarInfo parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static StarInfo parseFrom(
                CodedInputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static StarInfo parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Returns a fresh builder whose fields hold the defaults and whose presence bits are all
         * clear.
         */
        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Starts from an empty builder and merges the prototype into it, so only fields present in
         * the prototype are marked present in the new builder.
         */
        public static Builder newBuilder(StarInfo prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        /**
         * Produces an editable copy of this message. Changes made to the builder never reach this
         * immutable instance.
         */
        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Used when this message is edited as a nested field of another builder. The parent link
         * lets changes made here notify the enclosing builder.
         */
        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        /**
         * Protobuf type {@code com.zaltatro.proto.sing.StarInfo}
         */
        public static final class Builder
                extends GeneratedMessage.Builder<Builder>
                implements StarInfoOrBuilder {
            /**
             * Same descriptor as StarInfo.getDescriptor(), reachable from the builder type.
             */
            public static final Descriptors.Descriptor
            getDescriptor() {
                return Star.internal_static_com_zaltatro_proto_sing_StarInfo_descriptor;
            }

            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return Star.internal_static_com_zaltatro_proto_sing_StarInfo_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                StarInfo.class, StarInfo.Builder.class);
            }

            // Construct using com.zaltatro.proto.sing.Star.StarInfo.newBuilder()
            private Builder() {
                // Creates a standalone builder with no parent; create() and therefore newBuilder()
                // use it.
                maybeForceBuilderInitialization();
            }

            private Builder(
                    BuilderParent parent) {
                // Builder attached to a parent builder. The superclass keeps the parent, so
                // onChanged() calls propagate upward.
                super(parent);
                maybeForceBuilderInitialization();
            }

            /**
             * Only when the library's global alwaysUseFieldBuilders flag is on does this create
             * the nested player builder up front. Otherwise it is created lazily, on the first
             * call to getPlayerBuilder.
             */
            private void maybeForceBuilderInitialization() {
                if (GeneratedMessage.alwaysUseFieldBuilders) {
                    getPlayerFieldBuilder();
                }
            }

            private static Builder create() {
                return new Builder();
            }

            /**
             * Resets every field to its default and clears its bit. An existing nested player
             * builder is cleared in place rather than dropped, so the field stays in builder mode.
             */
            public Builder clear() {
                super.clear();
                if (playerBuilder_ == null) {
                    player_ = Scommon.PlayerBase.getDefaultInstance();
                } else {
                    playerBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000001);
                opusId_ = 0L;
                bitField0_ = (bitField0_ & ~0x00000002);
                opusName_ = "";
                bitField0_ = (bitField0_ & ~0x00000004);
                return this;
            }

            /**
             * Copies through buildPartial, so the clone and this builder share the same immutable
             * sub-messages. Later edits to either one do not affect the other.
             */
            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor
            getDescriptorForType() {
                return Star.internal_static_com_zaltatro_proto_sing_StarInfo_descriptor;
            }

            public StarInfo getDefaultInstanceForType() {
                return StarInfo.getDefaultInstance();
            }

            /**
             * buildPartial followed by the initialization check. Since isInitialized always
             * returns true for StarInfo, this never throws the uninitialized-message exception.
             */
            public StarInfo build() {
                StarInfo result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies every value into a new message whether or not its bit is set. Presence bits
             * are translated one-to-one, because builder and message use the same bit positions:
             * 0x1 player, 0x2 opusId, 0x4 opusName.
             */
            public StarInfo buildPartial() {
                StarInfo result = new StarInfo(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                if (playerBuilder_ == null) {
                    result.player_ = player_;
                } else {
                    // In builder mode the player comes from the nested builder's build(), so edits
                    // made through getPlayerBuilder() are captured here.
                    result.player_ = playerBuilder_.build();
                }
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000002;
                }
                result.opusId_ = opusId_;
                if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                    to_bitField0_ |= 0x00000004;
                }
                // Passes along whichever form, String or ByteString, the builder currently holds.
                // No conversion happens at build time.
                result.opusName_ = opusName_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            /**
             * A StarInfo goes to the typed merge below. Any other Message goes to the superclass's
             * descriptor-driven merge.
             */
            public Builder mergeFrom(Message other) {
                if (other instanceof StarInfo) {
                    return mergeFrom((StarInfo) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Merges field by field: only fields present in other are copied. Scalars overwrite,
             * player merges recursively, and unknown fields are concatenated. Passing the default
             * instance returns early, because none of its fields are present.
             */
            public Builder mergeFrom(StarInfo other) {
                if (other == StarInfo.getDefaultInstance()) return this;
                if (other.hasPlayer()) {
                    mergePlayer(other.getPlayer());
                }
                if (other.hasOpusId()) {
                    setOpusId(other.getOpusId());
                }
                if (other.hasOpusName()) {
                    // Copies the raw stored object, so no String-to-bytes conversion happens
                    // during the merge.
                    bitField0_ |= 0x00000004;
                    opusName_ = other.opusName_;
                    onChanged();
                }
                this.mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            /**
             * No required fields in StarInfo, so a builder is always buildable.
             */
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Parses a whole message from the stream and merges it into this builder. The merge
             * sits in finally, so on a parse error the fields read before the failure are still
             * merged before the exception is rethrown.
             */
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                StarInfo parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (StarInfo) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * Builder presence bits, same layout as the message: 0x1 player, 0x2 opusId, 0x4
             * opusName.
             */
            private int bitField0_;

            /**
             * Used while playerBuilder_ is null. Once getPlayerFieldBuilder creates the nested
             * builder, this field is set to null and stays unused.
             */
            private Scommon.PlayerBase player_ = Scommon.PlayerBase.getDefaultInstance();
            /**
             * Created lazily. When non-null, it is the single source of the player value, and
             * every player accessor checks it first.
             */
            private SingleFieldBuilderV3<
                    Scommon.PlayerBase, Scommon.PlayerBase.Builder, Scommon.PlayerBaseOrBuilder> playerBuilder_;

            /**
             * <code>optional .com.zaltatro.proto.sing.PlayerBase player = 1;</code>
             */
            public boolean hasPlayer() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            /**
             * <code>optional .com.zaltatro.proto.sing.PlayerBase player = 1;</code>
             */
            public Scommon.PlayerBase getPlayer() {
                // Reads from whichever holder is active, player_ or the nested builder's current
                // message.
                if (playerBuilder_ == null) {
                    return player_;
                } else {
                    return playerBuilder_.getMessage();
                }
            }

            /**
             * <code>optional .com.zaltatro.proto.sing.PlayerBase player = 1;</code>
             */
            public Builder setPlayer(Scommon.PlayerBase value) {
                // Replaces the player and marks it present, even when value equals the default
                // instance. In plain mode a null value is rejected before anything is stored.
                if (playerBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    player_ = value;
                    onChanged();
                } else {
                    playerBuilder_.setMessage(value);
                }
                bitField0_ |= 0x00000001;
                return this;
            }

            /**
             * <code>optional .com.zaltatro.proto.sing.PlayerBase player = 1;</code>
             */
            public Builder setPlayer(
                    Scommon.PlayerBase.Builder builderForValue) {
                // Calls build() on the given builder once, so later changes to builderForValue do
                // not reach this field.
                if (playerBuilder_ == null) {
                    player_ = builderForValue.build();
                    onChanged();
                } else {
                    playerBuilder_.setMessage(builderForValue.build());
                }
                bitField0_ |= 0x00000001;
                return this;
            }

            /**
             * <code>optional .com.zaltatro.proto.sing.PlayerBase player = 1;</code>
             */
            public Builder mergePlayer(Scommon.PlayerBase value) {
                // If a non-default player is already present, the two are combined: fields set in
                // value overwrite, and the rest are kept. For example, an existing player with
                // fields a and b merged with a value that sets b and c keeps a, and takes b and c
                // from value. Otherwise value simply replaces player_, without making a copy.
                if (playerBuilder_ == null) {
                    if (((bitField0_ & 0x00000001) == 0x00000001) &&
                            player_ != Scommon.PlayerBase.getDefaultInstance()) {
                        player_ =
                                Scommon.PlayerBase.newBuilder(player_).mergeFrom(value).buildPartial();
                    } else {
                        player_ = value;
                    }
                    onChanged();
                } else {
                    playerBuilder_.mergeFrom(value);
                }
                bitField0_ |= 0x00000001;
                return this;
            }

            /**
             * <code>optional .com.zaltatro.proto.sing.PlayerBase player = 1;</code>
             */
            public Builder clearPlayer() {
                // Restores the default and clears bit 0x1. In builder mode the nested builder is
                // emptied rather than discarded.
                if (playerBuilder_ == null) {
                    player_ = Scommon.PlayerBase.getDefaultInstance();
                    onChanged();
                } else {
                    playerBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000001);
                return this;
            }

            /**
             * <code>optional .com.zaltatro.proto.sing.PlayerBase player = 1;</code>
             */
            public Scommon.PlayerBase.Builder getPlayerBuilder() {
                // Marks player present at once and switches the field to builder mode, so even an
                // untouched returned builder leaves hasPlayer() true.
                bitField0_ |= 0x00000001;
                onChanged();
                return getPlayerFieldBuilder().getBuilder();
            }

            /**
             * <code>optional .com.zaltatro.proto.sing.PlayerBase player = 1;</code>
             */
            public Scommon.PlayerBaseOrBuilder
            getPlayerOrBuilder() {
                // Returns the live nested builder in builder mode, so its state can change after
                // this call; otherwise it returns the stored immutable message.
                if (playerBuilder_ != null) {
                    return playerBuilder_.getMessageOrBuilder();
                } else {
                    return player_;
                }
            }

            /**
             * <code>optional .com.zaltatro.proto.sing.PlayerBase player = 1;</code>
             */
            private SingleFieldBuilderV3<
                    Scommon.PlayerBase, Scommon.PlayerBase.Builder, Scommon.PlayerBaseOrBuilder>
            getPlayerFieldBuilder() {
                // Hands the current player_ to a new SingleFieldBuilderV3 and then sets player_ to
                // null, so only one holder exists from then on. getParentForChildren and isClean
                // connect it to this builder's change notification.
                if (playerBuilder_ == null) {
                    playerBuilder_ = new SingleFieldBuilderV3<
                            Scommon.PlayerBase, Scommon.PlayerBase.Builder, Scommon.PlayerBaseOrBuilder>(
                            player_,
                            getParentForChildren(),
                            isClean()
                    );
                    player_ = null;
                }
                return playerBuilder_;
            }

            private long opusId_;

            /**
             * <code>optional sint64 opusId = 2;</code>
             */
            public boolean hasOpusId() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            /**
             * <code>optional sint64 opusId = 2;</code>
             */
            public long getOpusId() {
                return opusId_;
            }

            /**
             * <code>optional sint64 opusId = 2;</code>
             */
            public Builder setOpusId(long value) {
                // Sets the bit even for 0, so an explicit zero is written on the wire while a
                // cleared field is not.
                bitField0_ |= 0x00000002;
                opusId_ = value;
                onChanged();
                return this;
            }

            /**
             * <code>optional sint64 opusId = 2;</code>
             */
            public Builder clearOpusId() {
                // Clears presence and restores 0. writeTo will then omit field 2 entirely.
                bitField0_ = (bitField0_ & ~0x00000002);
                opusId_ = 0L;
                onChanged();
                return this;
            }

            /**
             * Holds either a String or a ByteString, starting as "".
             */
            private Object opusName_ = "";

            /**
             * <code>optional string opusName = 3;</code>
             */
            public boolean hasOpusName() {
                return ((bitField0_ & 0x00000004) == 0x00000004);
            }

            /**
             * <code>optional string opusName = 3;</code>
             */
            public String getOpusName() {
                // Unlike the message version, this stores the decoded String unconditionally
                // whenever bytes were held, so later calls return it directly.
                Object ref = opusName_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref)
                            .toStringUtf8();
                    opusName_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * <code>optional string opusName = 3;</code>
             */
            public ByteString
            getOpusNameBytes() {
                // Converts a String to UTF-8 bytes and stores the bytes in its place; a stored
                // ByteString is returned as is.
                Object ref = opusName_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    opusName_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * <code>optional string opusName = 3;</code>
             */
            public Builder setOpusName(
                    String value) {
                // Null is rejected before the bit is set, so opusName_ is never set to null by
                // this method.
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000004;
                opusName_ = value;
                onChanged();
                return this;
            }

            /**
             * <code>optional string opusName = 3;</code>
             */
            public Builder clearOpusName() {
                bitField0_ = (bitField0_ & ~0x00000004);
                // Restores the default instance's opusName, which initFields sets to "", and
                // clears bit 0x4.
                opusName_ = getDefaultInstance().getOpusName();
                onChanged();
                return this;
            }

            /**
             * <code>optional string opusName = 3;</code>
             */
            public Builder setOpusNameBytes(
                    ByteString value) {
                // Stores the bytes without checking that they are valid UTF-8. getOpusName decodes
                // them later.
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000004;
                opusName_ = value;
                onChanged();
                return this;
            }
        }

        static {
            // Runs once when StarInfo is initialized: it builds the shared empty instance through
            // the noInit constructor, then applies the field defaults.
            defaultInstance = new StarInfo(true);
            defaultInstance.initFields();
        }
    }

    /**
     * Read-only view shared by CStarList and its Builder, covering page, pageSize and starType.
     */
    public interface CStarListOrBuilder
            extends MessageOrBuilder {

        /**
         * <code>optional sint32 page = 1;</code>
         */
        boolean hasPage();

        /**
         * <code>optional sint32 page = 1;</code>
         */
        int getPage();

        /**
         * <code>optional sint32 pageSize = 2;</code>
         */
        boolean hasPageSize();

        /**
         * <code>optional sint32 pageSize = 2;</code>
         */
        int getPageSize();

        /**
         * <code>optional .com.zaltatro.proto.sing.StarType starType = 3;</code>
         */
        boolean hasStarType();

        /**
         * <code>optional .com.zaltatro.proto.sing.StarType starType = 3;</code>
         */
        StarType getStarType();
    }


    /**
     * Protobuf type {@code com.zaltatro.proto.sing.CStarList}
     */
    public static final class CStarList
            extends GeneratedMessage
            implements CStarListOrBuilder {

        // Use CStarList.newBuilder() to construct.
        private CStarList(GeneratedMessage.Builder<?> builder) {
            // Used by Builder.buildPartial; as in StarInfo, only unknown fields are taken here,
            // and buildPartial copies the values.
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        /**
         * Only for creating the default instance; initFields runs right after, in the static
         * block.
         */
        private CStarList(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        /**
         * Shared empty CStarList. Builder.mergeFrom skips it by identity.
         */
        private static final CStarList defaultInstance;

        public static CStarList getDefaultInstance() {
            return defaultInstance;
        }

        public CStarList getDefaultInstanceForType() {
            return defaultInstance;
        }

        private final UnknownFieldSet unknownFields;

        @Override
        public final UnknownFieldSet
        getUnknownFields() {
            return this.unknownFields;
        }

        /**
         * Parses page, pageSize and starType from tags 8, 16 and 24. Every other tag is kept as an
         * unknown field.
         */
        private CStarList(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Without this, starType_ would be null for input that lacks field 3, and getStarType
            // would return null instead of All.
            initFields();
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        // 8 is field 1 as a varint (1<<3 | 0). readSInt32 undoes zigzag encoding,
                        // so wire 5 becomes -3 and wire 4 becomes 2.
                        case 8: {
                            bitField0_ |= 0x00000001;
                            page_ = input.readSInt32();
                            break;
                        }
                        // 16 is field 2 as a varint, decoded the same way as page, with zigzag.
                        case 16: {
                            bitField0_ |= 0x00000002;
                            pageSize_ = input.readSInt32();
                            break;
                        }
                        // 24 is field 3 as a varint (3<<3 | 0). The raw number is read first and
                        // mapped to a StarType afterwards.
                        case 24: {
                            int rawValue = input.readEnum();
                            StarType value = StarType.valueOf(rawValue);
                            // A number with no matching constant does not become starType_. It is
                            // stored as unknown varint field 3 instead. For example, raw 9 leaves
                            // hasStarType() false and getStarType() All, yet writeTo still emits
                            // field 3 = 9 through the unknown fields.
                            if (value == null) {
                                unknownFields.mergeVarintField(3, rawValue);
                            } else {
                                bitField0_ |= 0x00000004;
                                starType_ = value;
                            }
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // As in StarInfo, the partial message goes with the exception so that a builder
                // merge can keep what was read.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            } finally {
                // Builds the unknown-field set even when parsing fails, so unrecognized enum
                // numbers already seen stay attached to the unfinished message.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return Star.internal_static_com_zaltatro_proto_sing_CStarList_descriptor;
        }

        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return Star.internal_static_com_zaltatro_proto_sing_CStarList_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            CStarList.class, CStarList.Builder.class);
        }

        /**
         * Parsing entry point used by all static parse overloads of CStarList.
         */
        public static Parser<CStarList> PARSER =
                new AbstractParser<CStarList>() {
                    public CStarList parsePartialFrom(
                            CodedInputStream input,
                            ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new CStarList(input, extensionRegistry);
                    }
                };

        @Override
        public Parser<CStarList> getParserForType() {
            return PARSER;
        }

        /**
         * Presence bits for the message: 0x1 page, 0x2 pageSize, 0x4 starType.
         */
        private int bitField0_;
        public static final int PAGE_FIELD_NUMBER = 1;
        /**
         * Reads 0 when absent; use hasPage to tell an absent page from an explicit 0.
         */
        private int page_;

        /**
         * <code>optional sint32 page = 1;</code>
         */
        public boolean hasPage() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        /**
         * <code>optional sint32 page = 1;</code>
         */
        public int getPage() {
            return page_;
        }

        public static final int PAGESIZE_FIELD_NUMBER = 2;
        private int pageSize_;

        /**
         * <code>optional sint32 pageSize = 2;</code>
         */
        public boolean hasPageSize() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        /**
         * <code>optional sint32 pageSize = 2;</code>
         */
        public int getPageSize() {
            return pageSize_;
        }

        public static final int STARTYPE_FIELD_NUMBER = 3;
        /**
         * Holds All when absent, never a raw number. Unrecognized numbers live only in the unknown
         * fields.
         */
        private StarType starType_;

        /**
         * <code>optional .com.zaltatro.proto.sing.StarType starType = 3;</code>
         */
        public boolean hasStarType() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }

        /**
         * <code>optional .com.zaltatro.proto.sing.StarType starType = 3;</code>
         */
        public StarType getStarType() {
            // Returns All when field 3 was absent or held an unknown number, so hasStarType is the
            // only way to tell those cases from an explicit All.
            return starType_;
        }

        /**
         * Defaults used by parsing and by the default instance: zeros, plus All because StarType
         * has no number 0.
         */
        private void initFields() {
            page_ = 0;
            pageSize_ = 0;
            starType_ = StarType.All;
        }

        private byte memoizedIsInitialized = -1;

        /**
         * No required fields, so the first call caches 1 and returns true.
         */
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes page, pageSize and starType in that order, only when their bits are set, then the
         * unknown fields, including any unrecognized starType number.
         */
        public void writeTo(CodedOutputStream output)
                throws IOException {
            getSerializedSize();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeSInt32(1, page_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeSInt32(2, pageSize_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                // The enum goes out as its wire number, so SINGSTAR is written as 2, not as its
                // index 1.
                output.writeEnum(3, starType_.getNumber());
            }
            getUnknownFields().writeTo(output);
        }

        private int memoizedSerializedSize = -1;

        /**
         * Sizes each present field as tag plus zigzag varint. For example, page = 1 gives zigzag
         * 2, so 1 tag byte plus 1 byte is 2. pageSize = -64 gives zigzag 127, which is still one
         * byte, while -65 gives 129 and needs two bytes.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeSInt32Size(1, page_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .computeSInt32Size(2, pageSize_);
            }
            // Sizes the enum by its wire number. Numbers 1 to 3 each fit in one varint byte, so a
            // present starType adds 2 bytes.
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                size += CodedOutputStream
                        .computeEnumSize(3, starType_.getNumber());
            }
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        private static final long serialVersionUID = 0L;

        @Override
        protected Object writeReplace()
                throws java.io.ObjectStreamException {
            return super.writeReplace();
        }

        /**
         * Delegates to PARSER; malformed input raises InvalidProtocolBufferException.
         */
        public static CStarList parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static CStarList parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static CStarList parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static CStarList parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static CStarList parseFrom(InputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static CStarList parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Reads a length-prefixed CStarList and returns null if the stream is already at its end.
         */
        public static CStarList parseDelimitedFrom(InputStream input)
                throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static CStarList parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static CStarList parseFrom(
                CodedInputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static CStarList parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Fresh builder with page and pageSize 0, starType All, and all bits clear.
         */
        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Copies only the fields that are present in the prototype, along with their bits.
         */
        public static Builder newBuilder(CStarList prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Builder nested under a parent builder, so edits here notify the parent.
         */
        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        /**
         * Protobuf type {@code com.zaltatro.proto.sing.CStarList}
         */
        public static final class Builder
                extends GeneratedMessage.Builder<Builder>
                implements CStarListOrBuilder {
            /**
             * Same descriptor as CStarList.getDescriptor(), read from Star's static field.
             */
            public static final Descriptors.Descriptor
            getDescriptor() {
                return Star.internal_static_com_zaltatro_proto_sing_CStarList_descriptor;
            }

            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return Star.internal_static_com_zaltatro_proto_sing_CStarList_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                CStarList.class, CStarList.Builder.class);
            }

            // Construct using com.zaltatro.proto.sing.Star.CStarList.newBuilder()
            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(
                    BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            /**
             * The flag is read but nothing is forced, because CStarList has no message-typed
             * fields that would need a nested builder.
             */
            private void maybeForceBuilderInitialization() {
                if (GeneratedMessage.alwaysUseFieldBuilders) {
                }
            }

            private static Builder create() {
                return new Builder();
            }

            /**
             * Resets all three fields and clears bits 0x1, 0x2 and 0x4, matching the state of a
             * new builder.
             */
            public Builder clear() {
                super.clear();
                page_ = 0;
                bitField0_ = (bitField0_ & ~0x00000001);
                pageSize_ = 0;
                bitField0_ = (bitField0_ & ~0x00000002);
                starType_ = StarType.All;
                bitField0_ = (bitField0_ & ~0x00000004);
                return this;
            }

            /**
             * Round-trips through buildPartial into a fresh builder, so the copy starts with the
             * same values and bits.
             */
            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor
            getDescriptorForType() {
                return Star.internal_static_com_zaltatro_proto_sing_CStarList_descriptor;
            }

            public CStarList getDefaultInstanceForType() {
                return CStarList.getDefaultInstance();
            }

            /**
             * The isInitialized check always passes for CStarList, so this returns buildPartial's
             * result.
             */
            public CStarList build() {
                CStarList result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies all three values unconditionally and keeps each presence bit at the same
             * position in the result.
             */
            public CStarList buildPartial() {
                CStarList result = new CStarList(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                result.page_ = page_;
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000002;
                }
                result.pageSize_ = pageSize_;
                if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                    to_bitField0_ |= 0x00000004;
                }
                result.starType_ = starType_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            /**
             * A CStarList goes to the typed merge; other message types go to the reflective merge
             * in the superclass.
             */
            public Builder mergeFrom(Message other) {
                if (other instanceof CStarList) {
                    return mergeFrom((CStarList) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Each field that is present in other overwrites this builder's value and sets its
             * bit, while absent fields leave this builder unchanged. Unknown fields, including
             * unrecognized starType numbers, are appended.
             */
            public Builder mergeFrom(CStarList other) {
                if (other == CStarList.getDefaultInstance()) return this;
                if (other.hasPage()) {
                    setPage(other.getPage());
                }
                if (other.hasPageSize()) {
                    setPageSize(other.getPageSize());
                }
                if (other.hasStarType()) {
                    setStarType(other.getStarType());
                }
                this.mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            public final boolean isInitialized() {
                return true;
            }

            /**
             * Parses and merges. If parsing fails, the partly read message is merged in the
             * finally block before the exception propagates.
             */
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                CStarList parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (CStarList) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * Builder presence bits, same positions as the message: 0x1 page, 0x2 pageSize, 0x4
             * starType.
             */
            private int bitField0_;

            private int page_;

            /**
             * <code>optional sint32 page = 1;</code>
             */
            public boolean hasPage() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            /**
             * <code>optional sint32 page = 1;</code>
             */
            public int getPage() {
                return page_;
            }

            /**
             * <code>optional sint32 page = 1;</code>
             */
            public Builder setPage(int value) {
                // Any int is accepted, including negatives, which the sint32 zigzag encoding keeps
                // short. The bit is set even for 0.
                bitField0_ |= 0x00000001;
                page_ = value;
                onChanged();
                return this;
            }

            /**
             * <code>optional sint32 page = 1;</code>
             */
            public Builder clearPage() {
                // Restores 0 and clears bit 0x1, so page is omitted from the output.
                bitField0_ = (bitField0_ & ~0x00000001);
                page_ = 0;
                onChanged();
                return this;
            }

            private int pageSize_;

            /**
             * <code>optional sint32 pageSize = 2;</code>
             */
            public boolean hasPageSize() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            /**
             * <code>optional sint32 pageSize = 2;</code>
             */
            public int getPageSize() {
                return pageSize_;
            }

            /**
             * <code>optional sint32 pageSize = 2;</code>
             */
            public Builder setPageSize(int value) {
                // Sets pageSize and marks it present. No range check is applied.
                bitField0_ |= 0x00000002;
                pageSize_ = value;
                onChanged();
                return this;
            }

            /**
             * <code>optional sint32 pageSize = 2;</code>
             */
            public Builder clearPageSize() {
                bitField0_ = (bitField0_ & ~0x00000002);
                pageSize_ = 0;
                onChanged();
                return this;
            }

            /**
             * Starts as All, matching initFields and the default instance.
             */
            private StarType starType_ = StarType.All;

            /**
             * <code>optional .com.zaltatro.proto.sing.StarType starType = 3;</code>
             */
            public boolean hasStarType() {
                return ((bitField0_ & 0x00000004) == 0x00000004);
            }

            /**
             * <code>optional .com.zaltatro.proto.sing.StarType starType = 3;</code>
             */
            public StarType getStarType() {
                return starType_;
            }

            /**
             * <code>optional .com.zaltatro.proto.sing.StarType starType = 3;</code>
             */
            public Builder setStarType(StarType value) {
                // Null is rejected, so the builder's starType_ always holds one of the three
                // constants.
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000004;
                starType_ = value;
                onChanged();
                return this;
            }

            /**
             * <code>optional .com.zaltatro.proto.sing.StarType starType = 3;</code>
             */
            public Builder clearStarType() {
                // Clears presence and restores All, so getStarType() still returns All while
                // hasStarType() becomes false.
                bitField0_ = (bitField0_ & ~0x00000004);
                starType_ = StarType.All;
                onChanged();
                return this;
            }
        }

        static {
            defaultInstance = new CStarList(true);
            defaultInstance.initFields();
        }
    }

    /**
     * Read-only list view shared by SStarList and its Builder for the repeated starInfo field.
     */
    public interface SStarListOrBuilder
            extends MessageOrBuilder {

        /**
         * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
         */
        List<StarInfo>
        getStarInfoList();

        /**
         * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
         */
        StarInfo getStarInfo(int index);

        /**
         * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
         */
        int getStarInfoCount();

        /**
         * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
         */
        List<? extends StarInfoOrBuilder>
        getStarInfoOrBuilderList();

        /**
         * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
         */
        StarInfoOrBuilder getStarInfoOrBuilder(
                int index);
    }


    /**
     * Protobuf type {@code com.zaltatro.proto.sing.SStarList}
     */
    public static final class SStarList
            extends GeneratedMessage
            implements SStarListOrBuilder {

        // Use SStarList.newBuilder() to construct.
        private SStarList(GeneratedMessage.Builder<?> builder) {
            // Used by Builder.buildPartial, which then sets starInfo_ directly.
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        /**
         * Only for the default instance; initFields sets starInfo_ to the empty list right after.
         */
        private SStarList(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        private static final SStarList defaultInstance;

        public static SStarList getDefaultInstance() {
            return defaultInstance;
        }

        public SStarList getDefaultInstanceForType() {
            return defaultInstance;
        }

        private final UnknownFieldSet unknownFields;

        @Override
        public final UnknownFieldSet
        getUnknownFields() {
            return this.unknownFields;
        }

        /**
         * Parses any number of field-1 records, each one a StarInfo appended in input order, and
         * keeps all other tags as unknown fields.
         */
        private SStarList(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            initFields();
            // Local flag recording whether starInfo_ has been replaced by a fresh ArrayList. The
            // list starts as Collections.emptyList(), which cannot be added to.
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        // 10 is field 1, length-delimited. The ArrayList is allocated on the first
                        // occurrence only; each occurrence then adds one StarInfo parsed by
                        // StarInfo.PARSER, so three records give a list of size 3 in input order.
                        case 10: {
                            if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                                starInfo_ = new ArrayList<StarInfo>();
                                mutable_bitField0_ |= 0x00000001;
                            }
                            starInfo_.add(input.readMessage(StarInfo.PARSER, extensionRegistry));
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            } finally {
                // Wraps the list only if one was allocated. Without any record, the field is still
                // the immutable empty list from initFields.
                if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                    starInfo_ = Collections.unmodifiableList(starInfo_);
                }
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return Star.internal_static_com_zaltatro_proto_sing_SStarList_descriptor;
        }

        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return Star.internal_static_com_zaltatro_proto_sing_SStarList_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            SStarList.class, SStarList.Builder.class);
        }

        /**
         * Parsing entry point for SStarList; each element is parsed recursively through
         * StarInfo.PARSER.
         */
        public static Parser<SStarList> PARSER =
                new AbstractParser<SStarList>() {
                    public SStarList parsePartialFrom(
                            CodedInputStream input,
                            ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new SStarList(input, extensionRegistry);
                    }
                };

        @Override
        public Parser<SStarList> getParserForType() {
            return PARSER;
        }

        public static final int STARINFO_FIELD_NUMBER = 1;
        /**
         * Read-only in a finished message: either the empty list, a list wrapped as unmodifiable
         * during parsing, or whatever buildPartial handed over.
         */
        private List<StarInfo> starInfo_;

        /**
         * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
         */
        public List<StarInfo> getStarInfoList() {
            // Returns the stored list itself, without copying it.
            return starInfo_;
        }

        /**
         * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
         */
        public List<? extends StarInfoOrBuilder>
        getStarInfoOrBuilderList() {
            return starInfo_;
        }

        /**
         * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
         */
        public int getStarInfoCount() {
            // 0 for a message with no entries, since the list is then the empty list rather than
            // null.
            return starInfo_.size();
        }

        /**
         * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
         */
        public StarInfo getStarInfo(int index) {
            // Follows the List contract: an index outside 0 to count-1 throws
            // IndexOutOfBoundsException.
            return starInfo_.get(index);
        }

        /**
         * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
         */
        public StarInfoOrBuilder getStarInfoOrBuilder(
                int index) {
            return starInfo_.get(index);
        }

        /**
         * An empty immutable list, so counts and iteration work even when nothing was parsed.
         */
        private void initFields() {
            starInfo_ = Collections.emptyList();
        }

        private byte memoizedIsInitialized = -1;

        /**
         * No required fields are checked here, not even inside the StarInfo elements, so the first
         * call caches 1 and returns true.
         */
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes one length-delimited field-1 record per element, in list order. An empty list
         * writes nothing for field 1, and the unknown fields follow.
         */
        public void writeTo(CodedOutputStream output)
                throws IOException {
            getSerializedSize();
            for (int i = 0; i < starInfo_.size(); i++) {
                output.writeMessage(1, starInfo_.get(i));
            }
            getUnknownFields().writeTo(output);
        }

        private int memoizedSerializedSize = -1;

        /**
         * Sums the tag, the length prefix and the body for each element. For example, two StarInfo
         * elements of 10 bytes each cost 1 + 1 + 10 = 12 bytes apiece, 24 in total, plus any
         * unknown fields.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            for (int i = 0; i < starInfo_.size(); i++) {
                size += CodedOutputStream
                        .computeMessageSize(1, starInfo_.get(i));
            }
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        private static final long serialVersionUID = 0L;

        @Override
        protected Object writeReplace()
                throws java.io.ObjectStreamException {
            return super.writeReplace();
        }

        public static SStarList parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static SStarList parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static SStarList parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static SStarList parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static SStarList parseFrom(InputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static SStarList parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Reads one length-prefixed SStarList and returns null when the stream is already at its
         * end.
         */
        public static SStarList parseDelimitedFrom(InputStream input)
                throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static SStarList parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static SStarList parseFrom(
                CodedInputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static SStarList parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Fresh builder holding the shared empty list with bit 0x1 clear, meaning the list is not
         * owned yet.
         */
        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Merges the prototype, which adopts its list without copying when this new builder's list
         * is empty.
         */
        public static Builder newBuilder(SStarList prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Builder nested under a parent builder, so changes notify the parent.
         */
        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        /**
         * Protobuf type {@code com.zaltatro.proto.sing.SStarList}
         */
        public static final class Builder
                extends GeneratedMessage.Builder<Builder>
                implements SStarListOrBuilder {
            public static final Descriptors.Descriptor
            getDescriptor() {
                return Star.internal_static_com_zaltatro_proto_sing_SStarList_descriptor;
            }

            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return Star.internal_static_com_zaltatro_proto_sing_SStarList_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                SStarList.class, SStarList.Builder.class);
            }

            // Construct using com.zaltatro.proto.sing.Star.SStarList.newBuilder()
            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(
                    BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            /**
             * With the global alwaysUseFieldBuilders flag on, this switches the list to a
             * RepeatedFieldBuilder up front; otherwise that happens on the first builder-returning
             * call.
             */
            private void maybeForceBuilderInitialization() {
                if (GeneratedMessage.alwaysUseFieldBuilders) {
                    getStarInfoFieldBuilder();
                }
            }

            private static Builder create() {
                return new Builder();
            }

            /**
             * In list mode the field returns to the empty list, and bit 0x1 is cleared so that the
             * next edit allocates a fresh ArrayList. In builder mode the RepeatedFieldBuilder is
             * emptied in place.
             */
            public Builder clear() {
                super.clear();
                if (starInfoBuilder_ == null) {
                    starInfo_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000001);
                } else {
                    starInfoBuilder_.clear();
                }
                return this;
            }

            /**
             * Copies through buildPartial, so the clone starts out sharing the built list and
             * copies it on its first edit.
             */
            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor
            getDescriptorForType() {
                return Star.internal_static_com_zaltatro_proto_sing_SStarList_descriptor;
            }

            public SStarList getDefaultInstanceForType() {
                return SStarList.getDefaultInstance();
            }

            /**
             * Always returns buildPartial's result, because SStarList.isInitialized always returns
             * true.
             */
            public SStarList build() {
                SStarList result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * If the builder owns a mutable list (bit 0x1), the list is wrapped as unmodifiable
             * and the bit is cleared, so the message and the builder share one read-only list. The
             * next edit on the builder then copies it through ensureStarInfoIsMutable instead of
             * changing the message.
             */
            public SStarList buildPartial() {
                SStarList result = new SStarList(this);
                int from_bitField0_ = bitField0_;
                if (starInfoBuilder_ == null) {
                    if (((bitField0_ & 0x00000001) == 0x00000001)) {
                        starInfo_ = Collections.unmodifiableList(starInfo_);
                        bitField0_ = (bitField0_ & ~0x00000001);
                    }
                    result.starInfo_ = starInfo_;
                } else {
                    // In builder mode the elements come from the RepeatedFieldBuilder, which
                    // builds any nested element builders that are still open.
                    result.starInfo_ = starInfoBuilder_.build();
                }
                onBuilt();
                return result;
            }

            /**
             * Typed merge for SStarList; for any other message type the merge goes through the
             * descriptor.
             */
            public Builder mergeFrom(Message other) {
                if (other instanceof SStarList) {
                    return mergeFrom((SStarList) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Appends other's entries after this builder's entries and never replaces them. For
             * example, 2 entries here merged with 3 in other gives 5: the original 2 first, then
             * other's 3 in their order.
             */
            public Builder mergeFrom(SStarList other) {
                if (other == SStarList.getDefaultInstance()) return this;
                if (starInfoBuilder_ == null) {
                    if (!other.starInfo_.isEmpty()) {
                        // When this builder has no entries, it adopts other's list object without
                        // copying and clears bit 0x1, so the first later edit copies the list
                        // first and other is never changed.
                        if (starInfo_.isEmpty()) {
                            starInfo_ = other.starInfo_;
                            bitField0_ = (bitField0_ & ~0x00000001);
                        } else {
                            ensureStarInfoIsMutable();
                            starInfo_.addAll(other.starInfo_);
                        }
                        onChanged();
                    }
                } else {
                    // In builder mode with an empty RepeatedFieldBuilder, that builder is disposed
                    // and other's list is adopted directly. It is recreated only when the global
                    // flag demands builder mode.
                    if (!other.starInfo_.isEmpty()) {
                        if (starInfoBuilder_.isEmpty()) {
                            starInfoBuilder_.dispose();
                            starInfoBuilder_ = null;
                            starInfo_ = other.starInfo_;
                            bitField0_ = (bitField0_ & ~0x00000001);
                            starInfoBuilder_ =
                                    GeneratedMessage.alwaysUseFieldBuilders ?
                                            getStarInfoFieldBuilder() : null;
                        } else {
                            // The RepeatedFieldBuilder is not empty, so other's entries are
                            // appended to it.
                            starInfoBuilder_.addAllMessages(other.starInfo_);
                        }
                    }
                }
                // Unknown fields from other are merged in after the list.
                this.mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            public final boolean isInitialized() {
                return true;
            }

            /**
             * Parses a whole SStarList and merges it. On failure, the entries parsed so far are
             * merged in the finally block before the exception is rethrown.
             */
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                SStarList parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (SStarList) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * Bit 0x1 means starInfo_ is an ArrayList owned only by this builder and can be
             * changed in place. With the bit clear, the list may be shared or immutable.
             */
            private int bitField0_;

            /**
             * Starts as the immutable empty list. The first edit replaces it with a private
             * ArrayList.
             */
            private List<StarInfo> starInfo_ =
                    Collections.emptyList();

            /**
             * Copy on write: when the list is not owned yet, it is copied into a new ArrayList and
             * bit 0x1 is set. For example, after buildPartial shares a 5-element list, the next
             * add copies those 5 entries first, so the built message keeps its own 5.
             */
            private void ensureStarInfoIsMutable() {
                if (!((bitField0_ & 0x00000001) == 0x00000001)) {
                    starInfo_ = new ArrayList<StarInfo>(starInfo_);
                    bitField0_ |= 0x00000001;
                }
            }

            /**
             * Null until getStarInfoFieldBuilder runs. After that, starInfo_ is null and every
             * list method goes through this builder.
             */
            private RepeatedFieldBuilder<
                    StarInfo, StarInfo.Builder, StarInfoOrBuilder> starInfoBuilder_;

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public List<StarInfo> getStarInfoList() {
                // In list mode this returns an unmodifiable wrapper, so callers cannot change the
                // builder's list through the result.
                if (starInfoBuilder_ == null) {
                    return Collections.unmodifiableList(starInfo_);
                } else {
                    return starInfoBuilder_.getMessageList();
                }
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public int getStarInfoCount() {
                // Reads the count from whichever holder is active.
                if (starInfoBuilder_ == null) {
                    return starInfo_.size();
                } else {
                    return starInfoBuilder_.getCount();
                }
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public StarInfo getStarInfo(int index) {
                if (starInfoBuilder_ == null) {
                    return starInfo_.get(index);
                } else {
                    return starInfoBuilder_.getMessage(index);
                }
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public Builder setStarInfo(
                    int index, StarInfo value) {
                // Replaces an existing element; the index must already exist. Null is rejected in
                // list mode, and the list is made private before it is written.
                if (starInfoBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureStarInfoIsMutable();
                    starInfo_.set(index, value);
                    onChanged();
                } else {
                    starInfoBuilder_.setMessage(index, value);
                }
                return this;
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public Builder setStarInfo(
                    int index, StarInfo.Builder builderForValue) {
                // Stores a snapshot built from the given builder; later changes to that builder
                // are not seen here.
                if (starInfoBuilder_ == null) {
                    ensureStarInfoIsMutable();
                    starInfo_.set(index, builderForValue.build());
                    onChanged();
                } else {
                    starInfoBuilder_.setMessage(index, builderForValue.build());
                }
                return this;
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public Builder addStarInfo(StarInfo value) {
                // Appends to the end after making the list private, so any list shared with a
                // built message stays unchanged.
                if (starInfoBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureStarInfoIsMutable();
                    starInfo_.add(value);
                    onChanged();
                } else {
                    starInfoBuilder_.addMessage(value);
                }
                return this;
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public Builder addStarInfo(
                    int index, StarInfo value) {
                // Inserts at index and shifts later entries up by one. An index greater than the
                // count throws, as the List contract requires.
                if (starInfoBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureStarInfoIsMutable();
                    starInfo_.add(index, value);
                    onChanged();
                } else {
                    starInfoBuilder_.addMessage(index, value);
                }
                return this;
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public Builder addStarInfo(
                    StarInfo.Builder builderForValue) {
                if (starInfoBuilder_ == null) {
                    ensureStarInfoIsMutable();
                    starInfo_.add(builderForValue.build());
                    onChanged();
                } else {
                    starInfoBuilder_.addMessage(builderForValue.build());
                }
                return this;
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public Builder addStarInfo(
                    int index, StarInfo.Builder builderForValue) {
                if (starInfoBuilder_ == null) {
                    ensureStarInfoIsMutable();
                    starInfo_.add(index, builderForValue.build());
                    onChanged();
                } else {
                    starInfoBuilder_.addMessage(index, builderForValue.build());
                }
                return this;
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public Builder addAllStarInfo(
                    Iterable<? extends StarInfo> values) {
                // Makes the list private, then appends each value in iteration order through the
                // superclass helper.
                if (starInfoBuilder_ == null) {
                    ensureStarInfoIsMutable();
                    super.addAll(values, starInfo_);
                    onChanged();
                } else {
                    starInfoBuilder_.addAllMessages(values);
                }
                return this;
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public Builder clearStarInfo() {
                // Returns to the shared empty list and clears ownership, and notifies any parent.
                // In builder mode the RepeatedFieldBuilder is cleared instead.
                if (starInfoBuilder_ == null) {
                    starInfo_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000001);
                    onChanged();
                } else {
                    starInfoBuilder_.clear();
                }
                return this;
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public Builder removeStarInfo(int index) {
                // Removes the entry at index and shifts later entries down, after making the list
                // private.
                if (starInfoBuilder_ == null) {
                    ensureStarInfoIsMutable();
                    starInfo_.remove(index);
                    onChanged();
                } else {
                    starInfoBuilder_.remove(index);
                }
                return this;
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public StarInfo.Builder getStarInfoBuilder(
                    int index) {
                // Switches the field to builder mode permanently and returns the live builder for
                // one element; edits to it appear in the next build.
                return getStarInfoFieldBuilder().getBuilder(index);
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public StarInfoOrBuilder getStarInfoOrBuilder(
                    int index) {
                // Returns an immutable StarInfo in list mode, or the live element builder or
                // message in builder mode.
                if (starInfoBuilder_ == null) {
                    return starInfo_.get(index);
                } else {
                    return starInfoBuilder_.getMessageOrBuilder(index);
                }
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public List<? extends StarInfoOrBuilder>
            getStarInfoOrBuilderList() {
                // In builder mode the entries may be live builders; in list mode an unmodifiable
                // wrapper over the messages is returned.
                if (starInfoBuilder_ != null) {
                    return starInfoBuilder_.getMessageOrBuilderList();
                } else {
                    return Collections.unmodifiableList(starInfo_);
                }
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public StarInfo.Builder addStarInfoBuilder() {
                // Appends a new element that starts as StarInfo's default instance and returns its
                // builder. The element counts toward the list even if the builder is never edited.
                return getStarInfoFieldBuilder().addBuilder(
                        StarInfo.getDefaultInstance());
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public StarInfo.Builder addStarInfoBuilder(
                    int index) {
                // Same as the version without an index, but it inserts at index and shifts later
                // entries.
                return getStarInfoFieldBuilder().addBuilder(
                        index, StarInfo.getDefaultInstance());
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public List<StarInfo.Builder>
            getStarInfoBuilderList() {
                // Switches to builder mode and returns one live builder per element.
                return getStarInfoFieldBuilder().getBuilderList();
            }

            /**
             * Hands the current list to a new RepeatedFieldBuilder. Bit 0x1 tells it whether the
             * list is already private or has to be copied before edits. starInfo_ is then set to
             * null so that only one holder remains.
             */
            private RepeatedFieldBuilder<
                    StarInfo, StarInfo.Builder, StarInfoOrBuilder>
            getStarInfoFieldBuilder() {
                if (starInfoBuilder_ == null) {
                    starInfoBuilder_ = new RepeatedFieldBuilder<
                            StarInfo, StarInfo.Builder, StarInfoOrBuilder>(
                            starInfo_,
                            ((bitField0_ & 0x00000001) == 0x00000001),
                            getParentForChildren(),
                            isClean());
                    starInfo_ = null;
                }
                return starInfoBuilder_;
            }
        }

        static {
            // Creates the shared empty SStarList once, when the class is initialized.
            defaultInstance = new SStarList(true);
            defaultInstance.initFields();
        }
    }

    /**
     * Read-only view shared by CTopStarList and its Builder, covering the single size field.
     */
    public interface CTopStarListOrBuilder
            extends MessageOrBuilder {

        /**
         * <code>optional sint32 size = 1;</code>
         */
        boolean hasSize();

        /**
         * <code>optional sint32 size = 1;</code>
         */
        int getSize();
    }

    /**
     * Protobuf type {@code com.zaltatro.proto.sing.CTopStarList}
     */
    public static final class CTopStarList
            extends GeneratedMessage
            implements CTopStarListOrBuilder {
        // Use CTopStarList.newBuilder() to construct.
        private CTopStarList(GeneratedMessage.Builder<?> builder) {
            // Used by Builder.buildPartial; only unknown fields are taken here.
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        /**
         * Only for the default instance; initFields follows in the static block.
         */
        private CTopStarList(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        private static final CTopStarList defaultInstance;

        public static CTopStarList getDefaultInstance() {
            return defaultInstance;
        }

        public CTopStarList getDefaultInstanceForType() {
            return defaultInstance;
        }

        private final UnknownFieldSet unknownFields;

        @Override
        public final UnknownFieldSet
        getUnknownFields() {
            return this.unknownFields;
        }

        /**
         * Reads field 1 and keeps all other tags as unknown fields. A repeated size occurrence
         * overwrites the earlier one.
         */
        private CTopStarList(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            initFields();
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        // 8 is field 1 as a varint. Zigzag decoding maps wire 1 to -1 and wire 6
                        // to 3.
                        case 8: {
                            bitField0_ |= 0x00000001;
                            size_ = input.readSInt32();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // The partial message goes with the exception so that a builder merge keeps what
                // was read.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return Star.internal_static_com_zaltatro_proto_sing_CTopStarList_descriptor;
        }

        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return Star.internal_static_com_zaltatro_proto_sing_CTopStarList_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            CTopStarList.class, CTopStarList.Builder.class);
        }

        /**
         * Parsing entry point used by every static parse overload of CTopStarList.
         */
        public static Parser<CTopStarList> PARSER =
                new AbstractParser<CTopStarList>() {
                    public CTopStarList parsePartialFrom(
                            CodedInputStream input,
                            ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new CTopStarList(input, extensionRegistry);
                    }
                };

        @Override
        public Parser<CTopStarList> getParserForType() {
            return PARSER;
        }

        /**
         * Presence bit 0x1 marks size as set.
         */
        private int bitField0_;
        public static final int SIZE_FIELD_NUMBER = 1;
        private int size_;

        /**
         * <code>optional sint32 size = 1;</code>
         */
        public boolean hasSize() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        /**
         * <code>optional sint32 size = 1;</code>
         */
        public int getSize() {
            // Reads 0 when absent; hasSize tells absent from an explicit 0.
            return size_;
        }

        /**
         * Default used by parsing and by the default instance.
         */
        private void initFields() {
            size_ = 0;
        }

        private byte memoizedIsInitialized = -1;

        /**
         * No required fields; the first call caches 1 and returns true.
         */
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes size only when bit 0x1 is set, followed by the unknown fields.
         */
        public void writeTo(CodedOutputStream output)
                throws IOException {
            getSerializedSize();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeSInt32(1, size_);
            }
            getUnknownFields().writeTo(output);
        }

        private int memoizedSerializedSize = -1;

        /**
         * One tag byte plus the zigzag varint. For example, size = 20 gives zigzag 40, one byte,
         * so 2 bytes in total; size = 64 gives 128, which takes two bytes, so 3 in total.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeSInt32Size(1, size_);
            }
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        private static final long serialVersionUID = 0L;

        @Override
        protected Object writeReplace()
                throws java.io.ObjectStreamException {
            return super.writeReplace();
        }

        public static CTopStarList parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static CTopStarList parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static CTopStarList parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static CTopStarList parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static CTopStarList parseFrom(InputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static CTopStarList parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Reads one length-prefixed CTopStarList and returns null at the end of the stream.
         */
        public static CTopStarList parseDelimitedFrom(InputStream input)
                throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static CTopStarList parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static CTopStarList parseFrom(
                CodedInputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static CTopStarList parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Copies size and its bit only when the prototype has size set.
         */
        public static Builder newBuilder(CTopStarList prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        /**
         * Protobuf type {@code com.zaltatro.proto.sing.CTopStarList}
         */
        public static final class Builder
                extends GeneratedMessage.Builder<Builder>
                implements CTopStarListOrBuilder {
            public static final Descriptors.Descriptor
            getDescriptor() {
                return Star.internal_static_com_zaltatro_proto_sing_CTopStarList_descriptor;
            }

            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return Star.internal_static_com_zaltatro_proto_sing_CTopStarList_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                CTopStarList.class, CTopStarList.Builder.class);
            }

            // Construct using com.zaltatro.proto.sing.Star.CTopStarList.newBuilder()
            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(
                    BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            /**
             * Nothing is forced here, because CTopStarList has no message-typed field.
             */
            private void maybeForceBuilderInitialization() {
                if (GeneratedMessage.alwaysUseFieldBuilders) {
                }
            }

            private static Builder create() {
                return new Builder();
            }

            /**
             * Restores size to 0 and clears bit 0x1.
             */
            public Builder clear() {
                super.clear();
                size_ = 0;
                bitField0_ = (bitField0_ & ~0x00000001);
                return this;
            }

            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor
            getDescriptorForType() {
                return Star.internal_static_com_zaltatro_proto_sing_CTopStarList_descriptor;
            }

            public CTopStarList getDefaultInstanceForType() {
                return CTopStarList.getDefaultInstance();
            }

            /**
             * Always returns buildPartial's result, since isInitialized always returns true.
             */
            public CTopStarList build() {
                CTopStarList result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies size and keeps bit 0x1 at the same position in the result.
             */
            public CTopStarList buildPartial() {
                CTopStarList result = new CTopStarList(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                result.size_ = size_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            public Builder mergeFrom(Message other) {
                if (other instanceof CTopStarList) {
                    return mergeFrom((CTopStarList) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Copies size only when other has it set, then appends other's unknown fields.
             */
            public Builder mergeFrom(CTopStarList other) {
                if (other == CTopStarList.getDefaultInstance()) return this;
                if (other.hasSize()) {
                    setSize(other.getSize());
                }
                this.mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            public final boolean isInitialized() {
                return true;
            }

            /**
             * On a parse error, any partly read CTopStarList is merged in the finally block before
             * the error propagates.
             */
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                CTopStarList parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (CTopStarList) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            private int bitField0_;

            private int size_;

            /**
             * <code>optional sint32 size = 1;</code>
             */
            public boolean hasSize() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            /**
             * <code>optional sint32 size = 1;</code>
             */
            public int getSize() {
                return size_;
            }

            /**
             * <code>optional sint32 size = 1;</code>
             */
            public Builder setSize(int value) {
                // Any int is accepted, and the bit is set even for 0.
                bitField0_ |= 0x00000001;
                size_ = value;
                onChanged();
                return this;
            }

            /**
             * <code>optional sint32 size = 1;</code>
             */
            public Builder clearSize() {
                // Clears presence and restores 0, so the field is omitted from the output.
                bitField0_ = (bitField0_ & ~0x00000001);
                size_ = 0;
                onChanged();
                return this;
            }
        }

        static {
            // Creates the shared empty CTopStarList once, when the class is initialized.
            defaultInstance = new CTopStarList(true);
            defaultInstance.initFields();
        }
    }

    /**
     * Read-only view shared by STopStarList and its Builder: the repeated starInfo list plus the
     * optional more flag.
     */
    public interface STopStarListOrBuilder
            extends MessageOrBuilder {

        /**
         * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
         */
        List<StarInfo>
        getStarInfoList();

        /**
         * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
         */
        StarInfo getStarInfo(int index);

        /**
         * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
         */
        int getStarInfoCount();

        /**
         * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
         */
        List<? extends StarInfoOrBuilder>
        getStarInfoOrBuilderList();

        /**
         * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
         */
        StarInfoOrBuilder getStarInfoOrBuilder(
                int index);

        /**
         * <code>optional bool more = 2;</code>
         */
        boolean hasMore();

        /**
         * <code>optional bool more = 2;</code>
         */
        boolean getMore();
    }

    /**
     * Protobuf type {@code com.zaltatro.proto.sing.STopStarList}
     */
    public static final class STopStarList
            extends GeneratedMessage
            implements STopStarListOrBuilder {

        // Use STopStarList.newBuilder() to construct.
        private STopStarList(GeneratedMessage.Builder<?> builder) {
            // Used by Builder.buildPartial, which then sets starInfo_, more_ and the bits.
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        /**
         * Only for the default instance; initFields runs right after.
         */
        private STopStarList(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        private static final STopStarList defaultInstance;

        public static STopStarList getDefaultInstance() {
            return defaultInstance;
        }

        public STopStarList getDefaultInstanceForType() {
            return defaultInstance;
        }

        private final UnknownFieldSet unknownFields;

        @Override
        public final UnknownFieldSet
        getUnknownFields() {
            return this.unknownFields;
        }

        /**
         * Parses field-1 StarInfo records in order and a field-2 bool, and keeps other tags as
         * unknown fields.
         */
        private STopStarList(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            initFields();
            // Local flag recording whether the immutable empty list has been replaced by an
            // ArrayList. It is separate from bitField0_, whose bit 0x1 here means more is present.
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        // Each field-1 record appends one StarInfo. The ArrayList is created on
                        // the first occurrence, so input without such records keeps the empty
                        // list.
                        case 10: {
                            if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                                starInfo_ = new ArrayList<StarInfo>();
                                mutable_bitField0_ |= 0x00000001;
                            }
                            starInfo_.add(input.readMessage(StarInfo.PARSER, extensionRegistry));
                            break;
                        }
                        // 16 is field 2 as a varint. readBool treats any nonzero value as true.
                        // The presence bit for more is 0x1, because the list has no presence bit
                        // of its own.
                        case 16: {
                            bitField0_ |= 0x00000001;
                            more_ = input.readBool();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            } finally {
                // Freezes the list only if one was allocated. This runs also on failure, so an
                // unfinished message gets a read-only list too.
                if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                    starInfo_ = Collections.unmodifiableList(starInfo_);
                }
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return Star.internal_static_com_zaltatro_proto_sing_STopStarList_descriptor;
        }

        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return Star.internal_static_com_zaltatro_proto_sing_STopStarList_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            STopStarList.class, STopStarList.Builder.class);
        }

        /**
         * Parsing entry point for STopStarList; each element goes through StarInfo.PARSER.
         */
        public static Parser<STopStarList> PARSER =
                new AbstractParser<STopStarList>() {
                    public STopStarList parsePartialFrom(
                            CodedInputStream input,
                            ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new STopStarList(input, extensionRegistry);
                    }
                };

        @Override
        public Parser<STopStarList> getParserForType() {
            return PARSER;
        }

        public static final int STARINFO_FIELD_NUMBER = 1;
        /**
         * Read-only in a finished message: the empty list, a wrapped parsed list, or the list that
         * buildPartial handed over.
         */
        private List<StarInfo> starInfo_;

        /**
         * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
         */
        public List<StarInfo> getStarInfoList() {
            // Returns the stored list without copying it.
            return starInfo_;
        }

        /**
         * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
         */
        public List<? extends StarInfoOrBuilder>
        getStarInfoOrBuilderList() {
            return starInfo_;
        }

        /**
         * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
         */
        public int getStarInfoCount() {
            return starInfo_.size();
        }

        /**
         * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
         */
        public StarInfo getStarInfo(int index) {
            return starInfo_.get(index);
        }

        /**
         * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
         */
        public StarInfoOrBuilder getStarInfoOrBuilder(
                int index) {
            return starInfo_.get(index);
        }

        /**
         * Message presence bits: only 0x1, for more. The builder uses a different layout (0x1 for
         * list ownership, 0x2 for more), which buildPartial translates.
         */
        private int bitField0_;
        public static final int MORE_FIELD_NUMBER = 2;
        private boolean more_;

        /**
         * <code>optional bool more = 2;</code>
         */
        public boolean hasMore() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        /**
         * <code>optional bool more = 2;</code>
         */
        public boolean getMore() {
            // Reads false when absent; hasMore tells an absent flag from an explicit false.
            return more_;
        }

        /**
         * The empty list and false, used by parsing and by the default instance.
         */
        private void initFields() {
            starInfo_ = Collections.emptyList();
            more_ = false;
        }

        private byte memoizedIsInitialized = -1;

        /**
         * No required fields are checked, so the first call caches 1 and returns true.
         */
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes all list elements first, as field 1 in order, then more if bit 0x1 is set, then
         * the unknown fields.
         */
        public void writeTo(CodedOutputStream output)
                throws IOException {
            getSerializedSize();
            for (int i = 0; i < starInfo_.size(); i++) {
                output.writeMessage(1, starInfo_.get(i));
            }
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeBool(2, more_);
            }
            getUnknownFields().writeTo(output);
        }

        private int memoizedSerializedSize = -1;

        /**
         * Adds up the list elements, then the flag. For example, one element of 4 bytes costs 1 +
         * 1 + 4 = 6 bytes; a present more adds 1 tag byte and 1 value byte, so the total is 8.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            for (int i = 0; i < starInfo_.size(); i++) {
                size += CodedOutputStream
                        .computeMessageSize(1, starInfo_.get(i));
            }
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeBoolSize(2, more_);
            }
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        private static final long serialVersionUID = 0L;

        @Override
        protected Object writeReplace()
                throws java.io.ObjectStreamException {
            return super.writeReplace();
        }

        public static STopStarList parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static STopStarList parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static STopStarList parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static STopStarList parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static STopStarList parseFrom(InputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static STopStarList parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Reads one length-prefixed STopStarList and returns null at the end of the stream.
         */
        public static STopStarList parseDelimitedFrom(InputStream input)
                throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static STopStarList parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static STopStarList parseFrom(
                CodedInputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static STopStarList parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Fresh builder: empty shared list, more false, and both builder bits clear.
         */
        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Merges the prototype, adopting its list when empty and copying more only if the
         * prototype has it.
         */
        public static Builder newBuilder(STopStarList prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        /**
         * Protobuf type {@code com.zaltatro.proto.sing.STopStarList}
         */
        public static final class Builder
                extends GeneratedMessage.Builder<Builder>
                implements STopStarListOrBuilder {
            public static final Descriptors.Descriptor
            getDescriptor() {
                return Star.internal_static_com_zaltatro_proto_sing_STopStarList_descriptor;
            }

            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return Star.internal_static_com_zaltatro_proto_sing_STopStarList_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                STopStarList.class, STopStarList.Builder.class);
            }

            // Construct using com.zaltatro.proto.sing.Star.STopStarList.newBuilder()
            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(
                    BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            /**
             * With the global alwaysUseFieldBuilders flag on, the list switches to a
             * RepeatedFieldBuilder up front; the bool field needs no builder.
             */
            private void maybeForceBuilderInitialization() {
                if (GeneratedMessage.alwaysUseFieldBuilders) {
                    getStarInfoFieldBuilder();
                }
            }

            private static Builder create() {
                return new Builder();
            }

            /**
             * Resets the list as SStarList's clear does, then resets more and clears builder bit
             * 0x2, the builder's more bit.
             */
            public Builder clear() {
                super.clear();
                if (starInfoBuilder_ == null) {
                    starInfo_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000001);
                } else {
                    starInfoBuilder_.clear();
                }
                more_ = false;
                bitField0_ = (bitField0_ & ~0x00000002);
                return this;
            }

            /**
             * Copies through buildPartial; the clone shares the built list until its first edit
             * copies it.
             */
            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor
            getDescriptorForType() {
                return Star.internal_static_com_zaltatro_proto_sing_STopStarList_descriptor;
            }

            public STopStarList getDefaultInstanceForType() {
                return STopStarList.getDefaultInstance();
            }

            /**
             * Always returns buildPartial's result, because isInitialized always returns true.
             */
            public STopStarList build() {
                STopStarList result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Builds the list exactly as SStarList does, freezing a list the builder owns and
             * clearing ownership so the next edit copies. from_bitField0_ keeps the bits from
             * before that clearing, for the more translation below.
             */
            public STopStarList buildPartial() {
                STopStarList result = new STopStarList(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (starInfoBuilder_ == null) {
                    if (((bitField0_ & 0x00000001) == 0x00000001)) {
                        starInfo_ = Collections.unmodifiableList(starInfo_);
                        bitField0_ = (bitField0_ & ~0x00000001);
                    }
                    result.starInfo_ = starInfo_;
                } else {
                    result.starInfo_ = starInfoBuilder_.build();
                }
                // The builder's bit 0x2 for more becomes bit 0x1 in the message. If either bit
                // layout changes, this mapping and the has methods have to change together.
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000001;
                }
                result.more_ = more_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            /**
             * Typed merge for STopStarList; other message types go through the descriptor-driven
             * merge.
             */
            public Builder mergeFrom(Message other) {
                if (other instanceof STopStarList) {
                    return mergeFrom((STopStarList) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Appends other's entries after this builder's, adopting other's list without copying
             * when this one is empty, then takes more from other only if other has it set, then
             * appends unknown fields.
             */
            public Builder mergeFrom(STopStarList other) {
                if (other == STopStarList.getDefaultInstance()) return this;
                if (starInfoBuilder_ == null) {
                    if (!other.starInfo_.isEmpty()) {
                        if (starInfo_.isEmpty()) {
                            starInfo_ = other.starInfo_;
                            bitField0_ = (bitField0_ & ~0x00000001);
                        } else {
                            ensureStarInfoIsMutable();
                            starInfo_.addAll(other.starInfo_);
                        }
                        onChanged();
                    }
                } else {
                    if (!other.starInfo_.isEmpty()) {
                        // In builder mode with no entries, the RepeatedFieldBuilder is dropped and
                        // other's list adopted. It is recreated only if the global flag requires
                        // builder mode.
                        if (starInfoBuilder_.isEmpty()) {
                            starInfoBuilder_.dispose();
                            starInfoBuilder_ = null;
                            starInfo_ = other.starInfo_;
                            bitField0_ = (bitField0_ & ~0x00000001);
                            starInfoBuilder_ =
                                    GeneratedMessage.alwaysUseFieldBuilders ?
                                            getStarInfoFieldBuilder() : null;
                        } else {
                            starInfoBuilder_.addAllMessages(other.starInfo_);
                        }
                    }
                }
                // more follows the scalar rule: a present value in other overwrites this builder's
                // value, and an absent one leaves it alone.
                if (other.hasMore()) {
                    setMore(other.getMore());
                }
                this.mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            public final boolean isInitialized() {
                return true;
            }

            /**
             * Parses and merges. On failure, the entries and flag read so far are merged before
             * the exception is rethrown.
             */
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                STopStarList parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (STopStarList) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * Builder bits: 0x1 means starInfo_ is a privately owned ArrayList, and 0x2 means more
             * is present.
             */
            private int bitField0_;

            /**
             * Starts as the immutable empty list; the first edit replaces it with a private
             * ArrayList.
             */
            private List<StarInfo> starInfo_ =
                    Collections.emptyList();

            /**
             * Copy on write: a shared or immutable list is copied into a new ArrayList before the
             * first change, and bit 0x1 marks it as owned.
             */
            private void ensureStarInfoIsMutable() {
                if (!((bitField0_ & 0x00000001) == 0x00000001)) {
                    starInfo_ = new ArrayList<StarInfo>(starInfo_);
                    bitField0_ |= 0x00000001;
                }
            }

            /**
             * Null until getStarInfoFieldBuilder runs. After that, starInfo_ is null and list
             * access goes through this builder.
             */
            private RepeatedFieldBuilder<
                    StarInfo, StarInfo.Builder, StarInfoOrBuilder> starInfoBuilder_;

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public List<StarInfo> getStarInfoList() {
                // In list mode this returns an unmodifiable wrapper; in builder mode, the
                // RepeatedFieldBuilder's message list.
                if (starInfoBuilder_ == null) {
                    return Collections.unmodifiableList(starInfo_);
                } else {
                    return starInfoBuilder_.getMessageList();
                }
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public int getStarInfoCount() {
                if (starInfoBuilder_ == null) {
                    return starInfo_.size();
                } else {
                    return starInfoBuilder_.getCount();
                }
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public StarInfo getStarInfo(int index) {
                if (starInfoBuilder_ == null) {
                    return starInfo_.get(index);
                } else {
                    return starInfoBuilder_.getMessage(index);
                }
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public Builder setStarInfo(
                    int index, StarInfo value) {
                // Replaces an existing element. Null is rejected in list mode, and the list is
                // made private before it is written.
                if (starInfoBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureStarInfoIsMutable();
                    starInfo_.set(index, value);
                    onChanged();
                } else {
                    starInfoBuilder_.setMessage(index, value);
                }
                return this;
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public Builder setStarInfo(
                    int index, StarInfo.Builder builderForValue) {
                if (starInfoBuilder_ == null) {
                    ensureStarInfoIsMutable();
                    starInfo_.set(index, builderForValue.build());
                    onChanged();
                } else {
                    starInfoBuilder_.setMessage(index, builderForValue.build());
                }
                return this;
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public Builder addStarInfo(StarInfo value) {
                // Appends after making the list private, so a list shared with a built message is
                // not changed.
                if (starInfoBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureStarInfoIsMutable();
                    starInfo_.add(value);
                    onChanged();
                } else {
                    starInfoBuilder_.addMessage(value);
                }
                return this;
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public Builder addStarInfo(
                    int index, StarInfo value) {
                // Inserts at index and shifts later entries up by one.
                if (starInfoBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureStarInfoIsMutable();
                    starInfo_.add(index, value);
                    onChanged();
                } else {
                    starInfoBuilder_.addMessage(index, value);
                }
                return this;
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public Builder addStarInfo(
                    StarInfo.Builder builderForValue) {
                if (starInfoBuilder_ == null) {
                    ensureStarInfoIsMutable();
                    starInfo_.add(builderForValue.build());
                    onChanged();
                } else {
                    starInfoBuilder_.addMessage(builderForValue.build());
                }
                return this;
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public Builder addStarInfo(
                    int index, StarInfo.Builder builderForValue) {
                if (starInfoBuilder_ == null) {
                    ensureStarInfoIsMutable();
                    starInfo_.add(index, builderForValue.build());
                    onChanged();
                } else {
                    starInfoBuilder_.addMessage(index, builderForValue.build());
                }
                return this;
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public Builder addAllStarInfo(
                    Iterable<? extends StarInfo> values) {
                // Makes the list private, then appends each value in iteration order.
                if (starInfoBuilder_ == null) {
                    ensureStarInfoIsMutable();
                    super.addAll(values, starInfo_);
                    onChanged();
                } else {
                    starInfoBuilder_.addAllMessages(values);
                }
                return this;
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public Builder clearStarInfo() {
                // Returns to the shared empty list and clears ownership bit 0x1; more and bit 0x2
                // are left unchanged.
                if (starInfoBuilder_ == null) {
                    starInfo_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000001);
                    onChanged();
                } else {
                    starInfoBuilder_.clear();
                }
                return this;
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public Builder removeStarInfo(int index) {
                // Removes the entry at index after making the list private; later entries shift
                // down.
                if (starInfoBuilder_ == null) {
                    ensureStarInfoIsMutable();
                    starInfo_.remove(index);
                    onChanged();
                } else {
                    starInfoBuilder_.remove(index);
                }
                return this;
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public StarInfo.Builder getStarInfoBuilder(
                    int index) {
                // Switches to builder mode permanently and returns the live builder for one
                // element.
                return getStarInfoFieldBuilder().getBuilder(index);
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public StarInfoOrBuilder getStarInfoOrBuilder(
                    int index) {
                if (starInfoBuilder_ == null) {
                    return starInfo_.get(index);
                } else {
                    return starInfoBuilder_.getMessageOrBuilder(index);
                }
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public List<? extends StarInfoOrBuilder>
            getStarInfoOrBuilderList() {
                if (starInfoBuilder_ != null) {
                    return starInfoBuilder_.getMessageOrBuilderList();
                } else {
                    return Collections.unmodifiableList(starInfo_);
                }
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public StarInfo.Builder addStarInfoBuilder() {
                // Appends a new default StarInfo element and returns its builder. The element
                // counts even if the builder is never touched.
                return getStarInfoFieldBuilder().addBuilder(
                        StarInfo.getDefaultInstance());
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public StarInfo.Builder addStarInfoBuilder(
                    int index) {
                // Inserts a new default element at index and returns its builder.
                return getStarInfoFieldBuilder().addBuilder(
                        index, StarInfo.getDefaultInstance());
            }

            /**
             * <code>repeated .com.zaltatro.proto.sing.StarInfo starInfo = 1;</code>
             */
            public List<StarInfo.Builder>
            getStarInfoBuilderList() {
                // Switches to builder mode and returns one live builder per element.
                return getStarInfoFieldBuilder().getBuilderList();
            }

            /**
             * Hands the list and its ownership bit 0x1 to a new RepeatedFieldBuilder, then sets
             * starInfo_ to null so that only the field builder holds the entries.
             */
            private RepeatedFieldBuilder<
                    StarInfo, StarInfo.Builder, StarInfoOrBuilder>
            getStarInfoFieldBuilder() {
                if (starInfoBuilder_ == null) {
                    starInfoBuilder_ = new RepeatedFieldBuilder<
                            StarInfo, StarInfo.Builder, StarInfoOrBuilder>(
                            starInfo_,
                            ((bitField0_ & 0x00000001) == 0x00000001),
                            getParentForChildren(),
                            isClean());
                    starInfo_ = null;
                }
                return starInfoBuilder_;
            }

            /**
             * Stored separately from the list; its presence is builder bit 0x2.
             */
            private boolean more_;

            /**
             * <code>optional bool more = 2;</code>
             */
            public boolean hasMore() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            /**
             * <code>optional bool more = 2;</code>
             */
            public boolean getMore() {
                return more_;
            }

            /**
             * <code>optional bool more = 2;</code>
             */
            public Builder setMore(boolean value) {
                // Sets bit 0x2 even for false, so an explicit false is written on the wire.
                bitField0_ |= 0x00000002;
                more_ = value;
                onChanged();
                return this;
            }

            /**
             * <code>optional bool more = 2;</code>
             */
            public Builder clearMore() {
                // Clears bit 0x2 and restores false, so field 2 is omitted from the output.
                bitField0_ = (bitField0_ & ~0x00000002);
                more_ = false;
                onChanged();
                return this;
            }
        }

        static {
            // Creates the shared empty STopStarList once, when the class is initialized.
            defaultInstance = new STopStarList(true);
            defaultInstance.initFields();
        }
    }


    /**
     * These static fields have no initializers, so the assignments made earlier by the static
     * block's assigner survive class initialization. Adding "= null" here would run after that
     * block, in textual order, and wipe them. The nested getDescriptor methods read the descriptor
     * fields.
     */
    private static Descriptors.Descriptor
            internal_static_com_zaltatro_proto_sing_StarInfo_descriptor;
    /**
     * Reflection table for StarInfo. Accessor methods are bound on the first call to
     * internalGetFieldAccessorTable.
     */
    private static GeneratedMessage.FieldAccessorTable
            internal_static_com_zaltatro_proto_sing_StarInfo_fieldAccessorTable;
    /**
     * Descriptor for CStarList, index 1 in the schema, set by the assigner.
     */
    private static Descriptors.Descriptor
            internal_static_com_zaltatro_proto_sing_CStarList_descriptor;
    /**
     * Reflection table for CStarList, bound lazily in internalGetFieldAccessorTable.
     */
    private static GeneratedMessage.FieldAccessorTable
            internal_static_com_zaltatro_proto_sing_CStarList_fieldAccessorTable;
    /**
     * Descriptor for SStarList, index 2, set by the assigner.
     */
    private static Descriptors.Descriptor
            internal_static_com_zaltatro_proto_sing_SStarList_descriptor;
    /**
     * Reflection table for SStarList, covering the repeated StarInfo field.
     */
    private static GeneratedMessage.FieldAccessorTable
            internal_static_com_zaltatro_proto_sing_SStarList_fieldAccessorTable;
    /**
     * Descriptor for CTopStarList, index 3, set by the assigner.
     */
    private static Descriptors.Descriptor
            internal_static_com_zaltatro_proto_sing_CTopStarList_descriptor;
    /**
     * Reflection table for CTopStarList, covering its size field.
     */
    private static GeneratedMessage.FieldAccessorTable
            internal_static_com_zaltatro_proto_sing_CTopStarList_fieldAccessorTable;
    /**
     * Descriptor for STopStarList, index 4, set by the assigner.
     */
    private static Descriptors.Descriptor
            internal_static_com_zaltatro_proto_sing_STopStarList_descriptor;
    /**
     * Reflection table for STopStarList, covering its StarInfo list and more flag.
     */
    private static GeneratedMessage.FieldAccessorTable
            internal_static_com_zaltatro_proto_sing_STopStarList_fieldAccessorTable;
}
