/*
 * Represents one framed message and moves it over data streams: a 64-bit sequence, a 64-bit
 * timestamp, the complement of the body length and a command code (both 16-bit values low byte
 * first), then the body. write XOR-chains the body with a key taken from length and code, and read
 * undoes the chain when needDecrypt is set. Timestamps come from the shared counter in nextStamp,
 * and read overwrites both timestamp and sequence with the received values.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 网络数据传输对象，每个对象代表一段要传出的byte[]。
 * 数据包由以下部分组成：
 * [序列号]  8字节long
 * [时间戳]  8字节long
 * [效验码]  2字节short（等于数据包长度取反）
 * [指令码]	 2字节short
 * [数据体]  不限字节（byte[]）
 * 最大可支持32KB的数据体
 */


public final class Packet{
	//8字节序列码
	private long sequence;
	//8字节时间戳（毫秒值左移20位，低位为循环序号）
	private long timestamp;
	//2字节指令码
	private short code;
	//外部数据，byte[]的实际长度等于长度字段值的取反值
	private byte[] body;
	private static int counter=0;
	private static long nextStamp()
	{
		try
		{
			// Milliseconds shifted left by 20 leave the low 20 bits for counter, which the finally
			// block moves through 0..65535 and then back to 0.
			return (System.currentTimeMillis()<<20) | counter;
		}finally
		{
			counter=(counter++<65535)?counter:0;
		}
	}
	public Packet(short code,byte[] body){
		//限制32K
		if(body.length>Short.MAX_VALUE)
			throw new ArrayIndexOutOfBoundsException("数据包长度超过限制,请分包发送");
		this.code=code;
		this.body=body;
		timestamp=nextStamp();
	}
	
	public final short getCode() {
		return code;
	}
	public final int getLength() {
		return body.length;
	}
	public final byte[] getBody() {
		return body;
	}
	
	public final void setSequence(long sequence) {
		this.sequence=sequence;
	}
	public final long getSequence() {
		return sequence;
	}
	
	/**
	 * 读取一个数据包
	 */
	public final static Packet read(DataInputStream dis, boolean needDecrypt) throws IOException
	{
		long sn=dis.readLong();//8字节序列号
		long stamp=dis.readLong();//8字节时间戳
		// Example: a 3-byte body is sent as ~3 = 0xFFFC, bytes 0xFC then 0xFF; here 0xFC + 0xFF00
		// = 0xFFFC, whose complement masked to 16 bits is 3.
		int body_length=~((dis.read())+(dis.read()<<8))&0xFFFF;//2字节主体长度（取反）

		short code=(short)((dis.read())+(dis.read()<<8));//2字节指令码
		byte body[]=new byte[body_length];//package体

		int length=0;
		while(length<body_length)
		{
			// read may return fewer bytes than asked, so the loop continues until the body is
			// full.
			length+=dis.read(body, length, body_length-length);
		}
		
		if(needDecrypt)//传输数据加密
		{
			short c=code;
			short s=(short)body_length;
			byte key = (byte) ((byte) (s >>> 8) ^ (byte) s ^ (byte) (c >>> 8) ^ (byte) c);
	        for (int i = 0; i < s; i++) 
	        {
        	    byte b = body[i];
	            body[i] = (byte) (body[i] ^ key);
	            // The next key is the received encoded byte, matching write, which carries each
	            // encoded byte forward.
	            key = b;
	        }
		}
		Packet pkg=new Packet(code,body);
		pkg.timestamp=stamp;
		pkg.sequence=sn;
		return pkg;
	}
	/**
	 * 写入一个package并不刷新数据流
	 */
	public final static void write(DataOutputStream dos,Packet pkg, boolean needEncrypt) throws IOException
	{
		// 数据体始终加密
		byte[] body = pkg.body;
		short c=pkg.code;
		short s=(short)pkg.body.length;
		// Example: length 3 and code 5 give 0 ^ 3 ^ 0 ^ 5 = 6 as the first key.
		byte key = (byte) ((byte) (s >>> 8) ^ (byte) s ^ (byte) (c >>> 8) ^ (byte) c);
        for (int i = 0; i < s; i++) 
        {
			// The body array is encoded in place, so the packet holds the encoded bytes after the
			// call.
			body[i] = (byte) (body[i] ^ key);
            key = body[i];
        }
		//16位效验（取反表示）
		short parity=(short) ~pkg.getLength();
		dos.writeLong(pkg.getSequence());//8字节序列号
		dos.writeLong(pkg.timestamp);//8字节时间戳
		dos.write(parity);//2字节效验码低位
		dos.write(parity >>> 8);//2字节效验码高位 
		dos.write(pkg.getCode());//指令码低位
		dos.write(pkg.getCode()>>>8);//指令码高位
		dos.write(pkg.getBody());//发送主体数据
	}
	
}
