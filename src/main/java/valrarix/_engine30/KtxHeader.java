/*
 * Parses a KTX 1 header from a ByteBuffer whose byte order is already correct. It reads eleven int
 * fields after the identifier and endianness word, skips the key/value block, and then walks the
 * mip levels. For each level it records the image size and the data offset, without copying the
 * data, and it leaves the buffer positioned after the last level.
 */
package valrarix._engine30;

import java.nio.ByteBuffer;

class KtxHeader {
      public final int    glType;
      public final int    glTypeSize;
      public final int    glFormat;
      public final int    glInternalFormat;
      public final int    glBaseInternalFormat;
      public final int    width;
      public final int    height;
      public final int    depth;
      public final int    arrayElements;
      public final int    cubeMapFaces;
      public final int    mipLevelCount;
      public final MipLevel [] mipLevels;
      
      public KtxHeader(ByteBuffer buffer) {
          // Offset 16 skips the 12-byte identifier and the 4-byte endianness word.
          buffer.position(16);
          glType = buffer.getInt();
          glTypeSize = buffer.getInt();
          glFormat = buffer.getInt();
          glInternalFormat = buffer.getInt();
          glBaseInternalFormat = buffer.getInt();
          width = buffer.getInt();
          height = buffer.getInt();
          depth = buffer.getInt();
          arrayElements = buffer.getInt();
          cubeMapFaces = buffer.getInt();
          mipLevelCount = buffer.getInt();
          // skip the key/value data
          buffer.position(buffer.getInt() + buffer.position());
          // A mipLevelCount of 0 leaves the array empty.
          mipLevels = new MipLevel[mipLevelCount];
          for (int i = 0; i < mipLevelCount; ++i) {
              // Each level is a 4-byte size followed by that many bytes. Example: a size of 32768
              // read at 64 gives offset 68, and the next size is read at 32836.
              int size = buffer.getInt();
              int offset = buffer.position();
              mipLevels[i] = new MipLevel(i, size, offset);
              buffer.position(buffer.position() + size);
          }
      }
      
      @Override
      public String toString() {
    	  String mipDesc = "";
          for (int i = 0; i < mipLevelCount; ++i) {
              MipLevel level = mipLevels[i];
              mipDesc += String.format("\nmip level %d offset: %d size: %d", level.level, level.offset, level.size); 
          }
    	  return String.format(
    		"glType: %x\n" +
    		"glTypeSize: %d\n" +
    		"glFormat: %x\n" +
    		"glInternalFormat: %x\n" + 
    		"glBaseInternalFormat: %x\n" +
    		"Dimensions: %dx%dx%d\n" +
    		"Array Elements: %d\n" +
    		"Cube Map Faces: %d\n" +
    		"Mipmap Levels: %d%s",
    		glType,
    		glTypeSize,
    		glFormat,
    		glInternalFormat, 
    		glBaseInternalFormat,
    		width,
    		height,
    		depth,
    		arrayElements,
    		cubeMapFaces,
    		mipLevelCount,
    		mipDesc
    	  );
      }
}
