/*
 * Part of the Palm device stand-in (stubs/): not the project's code. It plays the handheld's VM
 * binding of native methods to Palm OS.
 */
package palmdevice;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * The Java agent that binds natives: every native method of a class under javax/microedition/
 * or com/ibm/ gets a body that calls the static method of the same name in
 * {@code <package>.<Class>Natives}, the instance first for an instance method.
 */
public class Agent implements ClassFileTransformer {

	public static void premain(String args, Instrumentation instrumentation) {
		instrumentation.addTransformer(new Agent());
	}

	public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
		if (name == null || !(name.startsWith("javax/microedition/") || name.startsWith("com/ibm/")) || name.endsWith("Natives")) {
			return null;
		}
		try {
			return bind(bytes);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The class with its natives given bodies, or null when it has none. */
	static byte[] bind(byte[] bytes) {
		ClassReader reader = new ClassReader(bytes);
		ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
		boolean[] bound = new boolean[1];
		reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
			String owner;

			public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
				owner = name;
				super.visit(version, access, name, signature, superName, interfaces);
			}

			public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
				if ((access & Opcodes.ACC_NATIVE) == 0) {
					return super.visitMethod(access, name, descriptor, signature, exceptions);
				}
				bound[0] = true;
				MethodVisitor body = super.visitMethod(access & ~Opcodes.ACC_NATIVE, name, descriptor, signature, exceptions);
				writeBody(body, owner, (access & Opcodes.ACC_STATIC) != 0, name, descriptor);
				return null;
			}
		}, 0);
		return bound[0] ? writer.toByteArray() : null;
	}

	private static void writeBody(MethodVisitor body, String owner, boolean isStatic, String name, String descriptor) {
		body.visitCode();
		Type method = Type.getMethodType(descriptor);
		String target = descriptor;
		int slot = 0;
		if (!isStatic) {
			body.visitVarInsn(Opcodes.ALOAD, 0);
			target = "(L" + owner + ";" + descriptor.substring(1);
			slot = 1;
		}
		Type[] arguments = method.getArgumentTypes();
		for (int i = 0; i < arguments.length; i++) {
			body.visitVarInsn(arguments[i].getOpcode(Opcodes.ILOAD), slot);
			slot += arguments[i].getSize();
		}
		body.visitMethodInsn(Opcodes.INVOKESTATIC, owner + "Natives", name, target, false);
		body.visitInsn(method.getReturnType().getOpcode(Opcodes.IRETURN));
		body.visitMaxs(0, 0);
		body.visitEnd();
	}
}
