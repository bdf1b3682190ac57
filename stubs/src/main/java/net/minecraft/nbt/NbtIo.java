// Stand-in for Minecraft's NbtIo.
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
    /**
     * The accounter is ignored here, so no size limit applies, unlike Minecraft, which counts
     * bytes read against it.
     */
    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            int type = in.readByte();
            in.readUTF();
            return (CompoundTag) read(in, type);
        }
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF("");
            write(out, tag);
        }
    }

    private static void write(DataOutputStream out, Object value) throws IOException {
        if (value instanceof CompoundTag compound) {
            for (Map.Entry<String, Object> entry : compound.values.entrySet()) {
                out.writeByte(Tag.idOf(entry.getValue()));
                out.writeUTF(entry.getKey());
                write(out, entry.getValue());
            }
            out.writeByte(0);
        } else if (value instanceof ListTag list) {
            out.writeByte(list.getElementType());
            out.writeInt(list.size());
            for (Object element : list) {
                write(out, element);
            }
        } else if (value instanceof Byte number) {
            out.writeByte(number);
        } else if (value instanceof Integer number) {
            out.writeInt(number);
        } else if (value instanceof Long number) {
            out.writeLong(number);
        } else if (value instanceof Float number) {
            out.writeFloat(number);
        } else if (value instanceof Double number) {
            out.writeDouble(number);
        } else {
            out.writeUTF((String) value);
        }
    }

    private static Object read(DataInputStream in, int type) throws IOException {
        return switch (type) {
            case Tag.TAG_BYTE -> in.readByte();
            case Tag.TAG_INT -> in.readInt();
            case Tag.TAG_LONG -> in.readLong();
            case Tag.TAG_FLOAT -> in.readFloat();
            case Tag.TAG_DOUBLE -> in.readDouble();
            case Tag.TAG_STRING -> in.readUTF();
            case Tag.TAG_LIST -> {
                int elementType = in.readByte();
                ListTag list = new ListTag();
                for (int count = in.readInt(); count > 0; count--) {
                    list.add(read(in, elementType));
                }
                yield list;
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = new CompoundTag();
                for (int childType = in.readByte(); childType != 0; childType = in.readByte()) {
                    compound.values.put(in.readUTF(), read(in, childType));
                }
                yield compound;
            }
            // Short, array and other unlisted types throw here, though Minecraft reads them.
            default -> throw new IOException("Type NBT inconnu : " + type);
        };
    }
}
