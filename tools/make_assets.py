#!/usr/bin/env python3
"""Writes src/main/assets/{lexicon,bigram,readings}.bin and english_words.tsv: a few dozen common
words in the formats that LexiconLoadTask reads (little-endian; keys are the two-key-per-syllable
codes of PinyinDataProvider(0)). Run from the project's root: python3 tools/make_assets.py"""
import math, struct

INITIALS = {'zh': 'v', 'ch': 'i', 'sh': 'u'}
COMMON = dict(iu='q', ei='w', un='y', ie='p', ai='d', en='f', eng='g', ang='h', an='j', ou='z',
              ao='c', **{'in': 'b'}, ian='m', a='a', e='e', i='i', u='u')
EXTRA = {'bpmf': dict(o='o', ing='k', uang='l', ong='s', ia='x', iao='n'),
         'dt': dict(uo='o', uan='r', ing='k', uang='l', ong='s', ia='x', iao='n', ui='v'),
         'nl': dict(uo='o', uan='r', ing='k', iang='l', ong='s', ia='x', iao='n', ü='v', üe='t'),
         'jqx': dict(uan='r', ing='k', iang='l', iong='s', ia='x', iao='n', ue='t'),
         'gkh': dict(uo='o', uan='r', uai='k', uang='l', ong='s', ua='x', ui='v')}
GROUP = {**dict.fromkeys('bpmf', 'bpmf'), **dict.fromkeys('dt', 'dt'), **dict.fromkeys('nl', 'nl'),
         **dict.fromkeys('jqx', 'jqx')}
ZERO = dict(a='aa', o='oo', e='ee', ai='ai', ei='ei', ao='ao', ou='ou', an='an', en='en', ang='ah',
            eng='eg', er='er', yi='yi', ya='ya', ye='ye', yao='yc', you='yz', yan='yj', yin='yb',
            yang='yh', ying='yk', yong='ys', yu='yu', yuan='yr', yue='yt', yun='yy', wu='wu', wa='wa',
            wo='wo', wai='wd', wei='ww', wan='wj', wen='wf', wang='wh', weng='wg')

def code(syllable):
    if syllable in ZERO:
        return ZERO[syllable]
    ini = syllable[:2] if syllable[:2] in INITIALS else syllable[0]
    finals = {**COMMON, **EXTRA[GROUP.get(ini, 'gkh')]}
    return INITIALS.get(ini, ini) + finals[syllable[len(ini):]]

# word, toneless pinyin, count
WORDS = """你 ni 900|好 hao 800|我 wo 1000|是 shi 1000|的 de 1200|了 le 900|在 zai 700|有 you 700
不 bu 800|这 zhe 600|他 ta 600|她 ta 300|很 hen 400|们 men 300|中 zhong 300|人 ren 500|天 tian 300
大 da 400|一 yi 800|个 ge 500|说 shuo 300|去 qu 300|来 lai 300|吃 chi 200|饭 fan 150|字 zi 100
你好 ni hao 300|我们 wo men 400|他们 ta men 300|中国 zhong guo 200|中文 zhong wen 150|今天 jin tian 250
明天 ming tian 200|天气 tian qi 150|谢谢 xie xie 200|朋友 peng you 150|时间 shi jian 200
工作 gong zuo 200|学习 xue xi 150|问题 wen ti 200|可以 ke yi 300|没有 mei you 300|什么 shen me 300
知道 zhi dao 250|现在 xian zai 250|一个 yi ge 300|大家 da jia 150|喜欢 xi huan 150|北京 bei jing 100
上海 shang hai 100|吃饭 chi fan 100|电脑 dian nao 100|手机 shou ji 150|键盘 jian pan 60
拼音 pin yin 60|词库 ci ku 30|说话 shuo hua 80|语音 yu yin 60|快乐 kuai le 80|音乐 yin yue 60|生日 sheng ri 60
早上 zao shang 80|晚上 wan shang 90|输入法 shu ru fa 50|世界 shi jie 120|你们 ni men 150|好的 hao de 200
时 shi 40|十 shi 30|事 shi 30|使 shi 20|市 shi 20|师 shi 20|实 shi 20
谢谢你 xie xie ni 80|生日快乐 sheng ri kuai le 40|中国人 zhong guo ren 60"""
ENTRIES = [(w, p, int(c)) for w, *p, c in (x.split() for x in WORDS.replace('\n', '|').split('|'))]
# each character of a listed word is a word of its own under its syllable's code, counted below the words
SINGLES = {(w, p[0]) for w, p, c in ENTRIES if len(p) == 1}
ENTRIES += [(ch, [s], 10) for ch, s in dict.fromkeys(x for w, p, c in ENTRIES for x in zip(w, p)) if (ch, s) not in SINGLES]
BIGRAMS = [('今天', '天气'), ('我们', '是'), ('你好', '我'), ('晚上', '吃饭'), ('我', '喜欢'), ('很', '好')]
ENGLISH = [('hello', 'hello', 4.8), ('world', 'world', 4.9), ('jira', 'Jira', 3.2), ('keyboard', 'keyboard', 4.1),
           ('ok', 'OK', 5.5), ('email', 'email', 4.6), ('github', 'GitHub', 3.9), ('the', 'the', 7.7)]

def utf8(s):
    b = s.encode()
    return bytes([len(b)]) + b

lex = {}
for w, p, c in ENTRIES:
    lex.setdefault(''.join(map(code, p)).encode(), []).append((w, c))
out = bytearray(b'TFX1' + struct.pack('<hhi4x', 1, 1, len(lex)))
for key in sorted(lex):
    words = sorted(lex[key], key=lambda x: -x[1])
    out += bytes([len(key)]) + key + struct.pack('<H', len(words))
    for w, c in words:
        out += utf8(w) + struct.pack('<f', math.log(c + 1))
open('src/main/assets/lexicon.bin', 'wb').write(out)

words = sorted({w for pair in BIGRAMS for w in pair}, key=str.encode)
index = {w: i for i, w in enumerate(words)}
rows = [sorted(index[b] for a, b in BIGRAMS if a == w) for w in words]
out = bytearray(b'TFXP' + struct.pack('<h2xiiq', 1, len(words), len(BIGRAMS), 0))
for w in words:
    out += utf8(w)
starts = [0]
for r in rows:
    starts.append(starts[-1] + len(r))
out += struct.pack('<%di' % len(starts), *starts)
out += struct.pack('<%di' % len(BIGRAMS), *[t for r in rows for t in r])
out += struct.pack('<%dh' % len(BIGRAMS), *[512] * len(BIGRAMS))
open('src/main/assets/bigram.bin', 'wb').write(out)

readings = {}
for w, p, c in ENTRIES:
    for ch, s in zip(w, p):
        if s not in readings.setdefault(ch, []):
            readings[ch].append(s)
out = bytearray(b'TFXR' + struct.pack('<hi2x', 1, len(readings)))
for ch, rs in readings.items():
    out += utf8(ch) + bytes([len(rs)]) + b''.join(utf8(r) for r in rs)
open('src/main/assets/readings.bin', 'wb').write(out)

with open('src/main/assets/english_words.tsv', 'w') as f:
    f.write('# key\tspelling\tunused\tzipf\n')
    f.writelines('%s\t%s\t-\t%s\n' % e for e in ENGLISH)
